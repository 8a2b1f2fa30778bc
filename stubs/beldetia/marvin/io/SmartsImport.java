package beldetia.marvin.io;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import org.openscience.cdk.AtomRef;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.isomorphism.matchers.Expr;
import org.openscience.cdk.isomorphism.matchers.QueryAtom;
import org.openscience.cdk.silent.AtomContainer;
import org.openscience.cdk.smarts.Smarts;

import java.io.IOException;

/**
 * Stand-in for the structure library's SMARTS import, parsing with CDK: one query atom per parsed
 * atom, bonds are not kept.
 */
public class SmartsImport extends MolImportModule {
    public void readMol(Molecule mol) throws IOException {
        String text = new String(in.readAllBytes());
        IAtomContainer query = new AtomContainer();
        if (!Smarts.parse(query, text)) {
            throw new IOException(Smarts.getLastErrorMesg());
        }
        for (IAtom atom : query.atoms()) {
            Expr expr = ((QueryAtom) AtomRef.deref(atom)).getExpression();
            Expr.Type type = expr.type();
            boolean element = type == Expr.Type.ELEMENT || type == Expr.Type.ALIPHATIC_ELEMENT ||
                    type == Expr.Type.AROMATIC_ELEMENT;
            MolAtom molAtom = new MolAtom(element ? expr.value() : 0);
            molAtom.setQuerystr(Smarts.generateAtom(expr));
            mol.add(molAtom);
        }
    }
}
