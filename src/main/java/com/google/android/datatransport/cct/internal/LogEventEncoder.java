/*
 * Writes a LogEvent field by field. The event time, uptime and timezone offset are added on every
 * call. The event code, both source extensions and the network info are added only when they are
 * non-null, so absent ones are left out of the output.
 */
package com.google.android.datatransport.cct.internal;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import java.io.IOException;

public final class LogEventEncoder implements ObjectEncoder<LogEvent> {
  @Override
  public void encode(LogEvent logEvent, ObjectEncoderContext objectEncoderContext) throws EncodingException, IOException {
    objectEncoderContext.add("eventTimeMs", logEvent.getEventTimeMs());
    if (logEvent.getEventCode() != null) {
      objectEncoderContext.add("eventCode", logEvent.getEventCode());
    }
    objectEncoderContext.add("eventUptimeMs", logEvent.getEventUptimeMs());
    if (logEvent.getSourceExtension() != null) {
      objectEncoderContext.add("sourceExtension", logEvent.getSourceExtension());
    }
    // The two source-extension forms are checked separately, so one event can carry both.
    if (logEvent.getSourceExtensionJsonProto3() != null) {
      objectEncoderContext.add("sourceExtensionJsonProto3", logEvent.getSourceExtensionJsonProto3());
    }
    objectEncoderContext.add("timezoneOffsetSeconds", logEvent.getTimezoneOffsetSeconds());
    if (logEvent.getNetworkConnectionInfo() != null) {
      objectEncoderContext.add("networkConnectionInfo", logEvent.getNetworkConnectionInfo());
    }
  }
}
