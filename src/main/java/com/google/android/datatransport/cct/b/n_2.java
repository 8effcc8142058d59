package com.google.android.datatransport.cct.b;

import java.io.IOException;

public final class n_2 implements f.c.c.h.c<f_2> {
  @Override
  public void a(Object obj, Object obj2) throws f.c.c.h.b, IOException {
    f_2 clientInfo = (f_2) obj;
    f.c.c.h.d_2 objectEncoderContext = (f.c.c.h.d_2) obj2;
    if (clientInfo.c() != null) {
      // The enum is written by its constant name, so renaming a constant changes the encoded
      // value.
      objectEncoderContext.e("clientType", clientInfo.c().name());
    }
    if (clientInfo.b() != null) {
      objectEncoderContext.e("androidClientInfo", clientInfo.b());
    }
  }
}
