package com.google.android.datatransport.cct.b;

import java.io.IOException;

public final class v implements f.c.c.h.c<j_2> {
  @Override
  public void a(Object obj, Object obj2) throws f.c.c.h.b, IOException {
    j_2 networkConnectionInfo = (j_2) obj;
    f.c.c.h.d_2 objectEncoderContext = (f.c.c.h.d_2) obj2;
    // Both enums are written by constant name and omitted when null, so renaming a constant
    // changes the output.
    if (networkConnectionInfo.b() != null) {
      objectEncoderContext.e("mobileSubtype", networkConnectionInfo.b().name());
    }
    if (networkConnectionInfo.c() != null) {
      objectEncoderContext.e("networkType", networkConnectionInfo.c().name());
    }
  }
}
