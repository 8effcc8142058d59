package com.google.android.datatransport.cct.b;

import com.google.android.datatransport.cct.internal.AndroidClientInfo;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import java.io.IOException;

public final class c implements ObjectEncoder<AndroidClientInfo> {
  @Override
  public void encode(AndroidClientInfo obj, ObjectEncoderContext obj2) throws EncodingException, IOException {
    AndroidClientInfo clientInfo = (AndroidClientInfo) obj;
    ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
    // A null sdkVersion is unset, and the field is then left out.
    if (clientInfo.getSdkVersion() != null) {
      objectEncoderContext.add("sdkVersion", clientInfo.getSdkVersion());
    }
    // Each string field is written only when it is non-null, so absent fields are omitted rather
    // than sent as null.
    if (clientInfo.getModel() != null) {
      objectEncoderContext.add("model", clientInfo.getModel());
    }
    if (clientInfo.getHardware() != null) {
      objectEncoderContext.add("hardware", clientInfo.getHardware());
    }
    if (clientInfo.getDevice() != null) {
      objectEncoderContext.add("device", clientInfo.getDevice());
    }
    if (clientInfo.getProduct() != null) {
      objectEncoderContext.add("product", clientInfo.getProduct());
    }
    if (clientInfo.getOsBuild() != null) {
      objectEncoderContext.add("osBuild", clientInfo.getOsBuild());
    }
    if (clientInfo.getManufacturer() != null) {
      objectEncoderContext.add("manufacturer", clientInfo.getManufacturer());
    }
    if (clientInfo.getFingerprint() != null) {
      objectEncoderContext.add("fingerprint", clientInfo.getFingerprint());
    }
  }
}
