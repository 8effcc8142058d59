// Stand-in for the MaterialIntroView library's shape type (not served by any registry):
// the shape of the overlay's hole around the target view.
package app.util.switchmap;

public enum ShapeType {
    CIRCLE,
    RECTANGLE
}
