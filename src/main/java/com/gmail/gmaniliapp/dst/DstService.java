package com.gmail.gmaniliapp.dst;

import com.gmail.gmaniliapp.dst.selector.DstAcademicRecordsSelector;
import com.gmail.gmaniliapp.dst.selector.DstAuthResponseSelector;
import com.gmail.gmaniliapp.dst.selector.DstEnrollmentDataSelector;
import com.gmail.gmaniliapp.dst.selector.DstPersonalDataSelector;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The pages of both DST hosts: records and personal data at expediente, enrollment data and its
 * proof at comprobante. Each page needs the session of a login at its own host.
 */
public interface DstService {

    @FormUrlEncoded
    @POST
    Call<DstAuthResponseSelector> login(@Url String url, @Field("username") String usbId,
                                        @Field("password") String password);

    @GET("https://expediente.dii.usb.ve/expediente/informeAcademico.do")
    Call<DstAcademicRecordsSelector> getAcademicRecords();

    @GET("https://expediente.dii.usb.ve/expediente/datosPersonales.do")
    Call<DstPersonalDataSelector> getPersonalData();

    @GET("https://comprobante.dii.usb.ve/nuevoComprobante/horario.do")
    Call<DstEnrollmentDataSelector> getEnrollmentData();

    @GET("https://comprobante.dii.usb.ve/nuevoComprobante/comprobante.pdf")
    Call<ResponseBody> getEnrollmentProof();
}
