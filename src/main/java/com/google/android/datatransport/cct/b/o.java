package com.google.android.datatransport.cct.b;

import com.google.android.datatransport.cct.internal.AndroidClientInfo;
import com.google.android.datatransport.cct.internal.BatchedLogRequest;
import com.google.android.datatransport.cct.internal.ClientInfo;
import com.google.android.datatransport.cct.internal.LogEvent;
import com.google.android.datatransport.cct.internal.LogRequest;
import com.google.android.datatransport.cct.internal.NetworkConnectionInfo;
import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

/**
 * Registers the encoders of the CCT classes and returns the built encoder.
 */
public class o {

  /**
   * Every call builds and returns a new encoder from these six registrations.
   */
  public static DataEncoder a() {

    JsonDataEncoderBuilder builder = new JsonDataEncoderBuilder();
    register(builder, BatchedLogRequest.class, new l_2());
    register(builder, LogRequest.class, new s());
    register(builder, ClientInfo.class, new n_2());
    register(builder, LogEvent.class, new q());
    register(builder, AndroidClientInfo.class, new c());
    register(builder, NetworkConnectionInfo.class, new v());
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
