// Stand-in for the MaterialIntroView library's listener (not served by any registry):
// the type a configuration may hold; the app sets none.
package materialintro.listener;

public interface MaterialIntroListener {
}
