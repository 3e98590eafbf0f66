/*
 * OkHttp interceptor that passes each request down the chain unchanged. When proceeding fails, it
 * reports the call to the BuglyListenerFactory singleton as ended with an error, then rethrows.
 */
package com.tencent.bugly.proguard;

import com.tencent.bugly.network.BuglyListenerFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BuglyCallInterceptor
  implements Interceptor
{
  public static final BuglyCallInterceptor INSTANCE = new BuglyCallInterceptor();
  
  @Override
  public Response intercept(Interceptor.Chain chain)
    throws IOException
  {
    Request request = chain.request();
    Call call = chain.call();
    try
    {
      return chain.proceed(request);
    }
    catch (IOException exception)
    {
      onCallFailed(call, exception);
      throw exception;
    }
    catch (Throwable throwable)
    {
      // Other throwables are wrapped so that the exception reported and rethrown fits the
      // IOException signature of intercept.
      IOException wrapped = new IOException(throwable);
      onCallFailed(call, wrapped);
      throw wrapped;
    }
  }
  
  public void onCallFailed(Call call, IOException exception)
  {
    BuglyListenerFactory.getInstance().onCallEnd(call, true, exception);
  }
}
