/*
 * Writes a LogRequest. The request time and uptime are always added, while client info, log
 * source, source name, the event list and the QoS tier are each added only when non-null.
 */
package com.google.android.datatransport.cct.internal;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import java.io.IOException;

public final class LogRequestEncoder implements ObjectEncoder<LogRequest> {
  @Override
  public void encode(LogRequest logRequest, ObjectEncoderContext objectEncoderContext) throws EncodingException, IOException {
    objectEncoderContext.add("requestTimeMs", logRequest.getRequestTimeMs());
    objectEncoderContext.add("requestUptimeMs", logRequest.getRequestUptimeMs());
    if (logRequest.getClientInfo() != null) {
      objectEncoderContext.add("clientInfo", logRequest.getClientInfo());
    }
    if (logRequest.getLogSource() != null) {
      objectEncoderContext.add("logSource", logRequest.getLogSource());
    }
    if (logRequest.getLogSourceName() != null) {
      objectEncoderContext.add("logSourceName", logRequest.getLogSourceName());
    }
    if (logRequest.getLogEvents() != null) {
      // The list goes under the singular key "logEvent".
      objectEncoderContext.add("logEvent", logRequest.getLogEvents());
    }
    if (logRequest.getQosTier() != null) {
      // The tier is written by its enum constant name, so renaming a constant changes the encoded
      // value.
      objectEncoderContext.add("qosTier", logRequest.getQosTier().name());
    }
  }
}
