package beldetia.marvin.util;

/**
 * Stand-in for the sketcher's module interface: the sketcher drives a loaded module through it.
 */
public interface CallbackIface {
    Object callback(String id, Object param);
}
