package beldetia.marvin.sketch;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Stand-in for the sketcher's atom drawing mode: it places one molecule holding the atom, the
 * same instance on every call, so the atom can be edited through getMol().
 */
public class AtomSM extends SketchMode {
    public AtomSM(MolEditor editor, MolAtom atom) {
        super(new Molecule(null, atom));
    }
}
