/*
 * Writes a NetworkConnectionInfo as up to two fields, mobileSubtype and networkType, each as the
 * name of its enum constant. A null getter result leaves that field out rather than writing null,
 * so an object with both values null encodes with no fields.
 */
package com.google.android.datatransport.cct.internal;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import java.io.IOException;

public final class NetworkConnectionInfoEncoder implements ObjectEncoder<NetworkConnectionInfo> {
  @Override
  public void encode(NetworkConnectionInfo networkConnectionInfo, ObjectEncoderContext objectEncoderContext) throws EncodingException, IOException {
    if (networkConnectionInfo.getMobileSubtype() != null) {
      objectEncoderContext.add("mobileSubtype", networkConnectionInfo.getMobileSubtype().name());
    }
    if (networkConnectionInfo.getNetworkType() != null) {
      objectEncoderContext.add("networkType", networkConnectionInfo.getNetworkType().name());
    }
  }
}
