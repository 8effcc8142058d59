// Stand-in for the MaterialIntroView library's shape type (not served by any registry):
// the shape of the overlay's hole around the target view.
package materialintro.shape;

public enum ShapeType {
    CIRCLE,
    RECTANGLE
}
