/*
 * Writes a ClientInfo with clientType as its enum constant name and androidClientInfo as a nested
 * object, encoded by the encoder registered for its class. A null value leaves out its field.
 */
package com.google.android.datatransport.cct.internal;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import java.io.IOException;

public final class ClientInfoEncoder implements ObjectEncoder<ClientInfo> {
  @Override
  public void encode(ClientInfo clientInfo, ObjectEncoderContext objectEncoderContext) throws EncodingException, IOException {
    if (clientInfo.getClientType() != null) {
      objectEncoderContext.add("clientType", clientInfo.getClientType().name());
    }
    if (clientInfo.getAndroidClientInfo() != null) {
      objectEncoderContext.add("androidClientInfo", clientInfo.getAndroidClientInfo());
    }
  }
}
