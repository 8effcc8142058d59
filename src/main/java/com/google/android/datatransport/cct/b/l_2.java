package com.google.android.datatransport.cct.b;

import java.io.IOException;

public final class l_2 implements f.c.c.h.c<e_2> {
  @Override
  public void a(Object obj, Object obj2) throws f.c.c.h.b, IOException {
    e_2 batchedLogRequest = (e_2) obj;
    f.c.c.h.d_2 objectEncoderContext = (f.c.c.h.d_2) obj2;
    // Unlike the other encoders, this one has no null check, so b() is always passed under
    // "logRequest".
    objectEncoderContext.e("logRequest", batchedLogRequest.b());
  }
}
