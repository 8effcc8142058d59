package com.google.android.datatransport.cct.b;

import java.io.IOException;

public final class c implements f.c.c.h.c<d_2> {
  @Override
  public void a(Object obj, Object obj2) throws f.c.c.h.b, IOException {
    d_2 clientInfo = (d_2) obj;
    f.c.c.h.d_2 objectEncoderContext = (f.c.c.h.d_2) obj2;
    // Integer.MIN_VALUE marks an unset sdkVersion, and the field is then left out.
    if (clientInfo.i() != Integer.MIN_VALUE) {
      objectEncoderContext.a("sdkVersion", clientInfo.i());
    }
    // Each string field is written only when it is non-null, so absent fields are omitted rather
    // than sent as null.
    if (clientInfo.f() != null) {
      objectEncoderContext.e("model", clientInfo.f());
    }
    if (clientInfo.d() != null) {
      objectEncoderContext.e("hardware", clientInfo.d());
    }
    if (clientInfo.b() != null) {
      objectEncoderContext.e("device", clientInfo.b());
    }
    if (clientInfo.h() != null) {
      objectEncoderContext.e("product", clientInfo.h());
    }
    if (clientInfo.g() != null) {
      objectEncoderContext.e("osBuild", clientInfo.g());
    }
    if (clientInfo.e() != null) {
      objectEncoderContext.e("manufacturer", clientInfo.e());
    }
    if (clientInfo.c() != null) {
      objectEncoderContext.e("fingerprint", clientInfo.c());
    }
  }
}
