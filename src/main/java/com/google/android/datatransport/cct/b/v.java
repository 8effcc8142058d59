package com.google.android.datatransport.cct.b;

import com.google.android.datatransport.cct.internal.NetworkConnectionInfo;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import java.io.IOException;

public final class v implements ObjectEncoder<NetworkConnectionInfo> {
  @Override
  public void encode(NetworkConnectionInfo obj, ObjectEncoderContext obj2) throws EncodingException, IOException {
    NetworkConnectionInfo networkConnectionInfo = (NetworkConnectionInfo) obj;
    ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
    // Both enums are written by constant name and omitted when null, so renaming a constant
    // changes the output.
    if (networkConnectionInfo.getMobileSubtype() != null) {
      objectEncoderContext.add("mobileSubtype", networkConnectionInfo.getMobileSubtype().name());
    }
    if (networkConnectionInfo.getNetworkType() != null) {
      objectEncoderContext.add("networkType", networkConnectionInfo.getNetworkType().name());
    }
  }
}
