// Stand-in for the MaterialIntroView library's custom focus shape (not served by any registry):
// the type a configuration may hold; the app sets none.
package materialintro.shape;

public interface CustomShape {
}
