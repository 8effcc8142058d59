// Stand-in for the MaterialIntroView library's focus gravity (not served by any registry):
// where on the target view the overlay's focus sits.
package materialintro.shape;

public enum FocusGravity {
    CENTER
}
