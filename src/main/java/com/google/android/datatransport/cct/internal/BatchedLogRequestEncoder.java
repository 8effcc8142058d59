package com.google.android.datatransport.cct.internal;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import java.io.IOException;

public final class BatchedLogRequestEncoder implements ObjectEncoder<BatchedLogRequest> {
  @Override
  public void encode(BatchedLogRequest batchedLogRequest, ObjectEncoderContext objectEncoderContext) throws EncodingException, IOException {
    // Unlike the other encoders, this one has no null check, so getLogRequests() is always passed
    // under "logRequest".
    objectEncoderContext.add("logRequest", batchedLogRequest.getLogRequests());
  }
}
