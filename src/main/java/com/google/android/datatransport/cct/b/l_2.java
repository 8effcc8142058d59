package com.google.android.datatransport.cct.b;

import com.google.android.datatransport.cct.internal.BatchedLogRequest;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import java.io.IOException;

public final class l_2 implements ObjectEncoder<BatchedLogRequest> {
  @Override
  public void encode(BatchedLogRequest obj, ObjectEncoderContext obj2) throws EncodingException, IOException {
    BatchedLogRequest batchedLogRequest = (BatchedLogRequest) obj;
    ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
    // Unlike the other encoders, this one has no null check, so getLogRequests() is always passed
    // under "logRequest".
    objectEncoderContext.add("logRequest", batchedLogRequest.getLogRequests());
  }
}
