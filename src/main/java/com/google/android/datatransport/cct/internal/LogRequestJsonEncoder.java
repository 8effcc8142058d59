package com.google.android.datatransport.cct.internal;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

/**
 * Registers the encoders of the CCT classes and returns the built encoder.
 */
public class LogRequestJsonEncoder {

  /**
   * Every call builds and returns a new encoder from these six registrations.
   */
  public static DataEncoder createDataEncoder() {

    JsonDataEncoderBuilder builder = new JsonDataEncoderBuilder();
    register(builder, BatchedLogRequest.class, new BatchedLogRequestEncoder());
    register(builder, LogRequest.class, new LogRequestEncoder());
    register(builder, ClientInfo.class, new ClientInfoEncoder());
    register(builder, LogEvent.class, new LogEventEncoder());
    register(builder, AndroidClientInfo.class, new AndroidClientInfoEncoder());
    register(builder, NetworkConnectionInfo.class, new NetworkConnectionInfoEncoder());
    return builder.build();
  }

  /**
   * The served model classes are built as their AutoValue_ subclasses, and the JSON encoder looks
   * encoders up by the exact class: each encoder is registered for both.
   */
  @SuppressWarnings("unchecked")
  private static <T> void register(JsonDataEncoderBuilder builder, Class<T> type, ObjectEncoder<T> encoder) {
    builder.registerEncoder(type, encoder);
    try {
      builder.registerEncoder((Class<T>) Class.forName(type.getPackage().getName() + ".AutoValue_" + type.getSimpleName()), encoder);
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }
}
