/*
 * Writes the device and build properties of an AndroidClientInfo into the Firebase
 * ObjectEncoderContext under fixed field names. Each property is added only when its getter
 * returns non-null, so an absent property is left out instead of being written as null. Each
 * getter is called twice, once for the check and once for the value.
 */
package com.google.android.datatransport.cct.internal;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import java.io.IOException;

public final class AndroidClientInfoEncoder implements ObjectEncoder<AndroidClientInfo> {
  @Override
  public void encode(AndroidClientInfo androidClientInfo, ObjectEncoderContext objectEncoderContext) throws EncodingException, IOException {
    // A null sdkVersion is unset, and the field is then left out.
    if (androidClientInfo.getSdkVersion() != null) {
      objectEncoderContext.add("sdkVersion", androidClientInfo.getSdkVersion());
    }
    // Every remaining block follows the same null rule, and the order of the blocks is the order
    // in which the fields are added to the context.
    if (androidClientInfo.getModel() != null) {
      objectEncoderContext.add("model", androidClientInfo.getModel());
    }
    if (androidClientInfo.getHardware() != null) {
      objectEncoderContext.add("hardware", androidClientInfo.getHardware());
    }
    if (androidClientInfo.getDevice() != null) {
      objectEncoderContext.add("device", androidClientInfo.getDevice());
    }
    if (androidClientInfo.getProduct() != null) {
      objectEncoderContext.add("product", androidClientInfo.getProduct());
    }
    if (androidClientInfo.getOsBuild() != null) {
      objectEncoderContext.add("osBuild", androidClientInfo.getOsBuild());
    }
    if (androidClientInfo.getManufacturer() != null) {
      objectEncoderContext.add("manufacturer", androidClientInfo.getManufacturer());
    }
    if (androidClientInfo.getFingerprint() != null) {
      objectEncoderContext.add("fingerprint", androidClientInfo.getFingerprint());
    }
  }
}
