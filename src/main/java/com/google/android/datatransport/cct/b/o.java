package com.google.android.datatransport.cct.b;

/**
 * Registers the encoders of the CCT classes and returns the built encoder.
 */
public class o {

  /**
   * Every call builds and returns a new encoder from these six registrations.
   */
  public static f.c.c.h.a a() {

    f.c.c.h.g.c builder = new f.c.c.h.g.c();
    builder.f(e_2.class, new l_2());
    builder.f(h_2.class, new s());
    builder.f(f_2.class, new n_2());
    builder.f(g_2.class, new q());
    builder.f(d_2.class, new c());
    builder.f(j_2.class, new v());
    return builder.c();
  }
}
