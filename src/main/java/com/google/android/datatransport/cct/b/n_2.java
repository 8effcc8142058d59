package com.google.android.datatransport.cct.b;

import com.google.android.datatransport.cct.internal.ClientInfo;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import java.io.IOException;

public final class n_2 implements ObjectEncoder<ClientInfo> {
  @Override
  public void encode(ClientInfo obj, ObjectEncoderContext obj2) throws EncodingException, IOException {
    ClientInfo clientInfo = (ClientInfo) obj;
    ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
    if (clientInfo.getClientType() != null) {
      // The enum is written by its constant name, so renaming a constant changes the encoded
      // value.
      objectEncoderContext.add("clientType", clientInfo.getClientType().name());
    }
    if (clientInfo.getAndroidClientInfo() != null) {
      objectEncoderContext.add("androidClientInfo", clientInfo.getAndroidClientInfo());
    }
  }
}
