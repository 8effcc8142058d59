// Stand-in for the MaterialIntroView library's focus type (not served by any registry):
// how much of the target view the overlay leaves uncovered; ALL leaves the whole view.
package materialintro.shape;

public enum FocusType {
    ALL
}
