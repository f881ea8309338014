/*
 * Fetches a service description for a channel, key, service and api id on a background thread. On
 * the UI thread it then parses the description and either loads its URL in the container's WebView
 * or reports an error. The raw text and the parsed result are stored on the container as
 * returnDataUrl and dataInfo, not passed as the task result. Errors go to the container's
 * load-service callback when one is set, and otherwise to its retry dialog.
 */
package mobile.wonders.octopus.webcontainer;

import android.os.AsyncTask;

import mobile.wonders.octopus.webcontainer.po.RemoteDataInfo;
import mobile.wonders.octopus.webcontainer.remote.RemoteDataFetcher;
import mobile.wonders.octopus.webcontainer.util.LogUtil;
import mobile.wonders.octopus.webcontainer.util.NetworkUtil;

final class RemoteDataLoader extends AsyncTask
{
    final WondersWebContainer container;
    String               channelId;
    String               appKey;
    String               serviceId;
    String               apiId;

    public RemoteDataLoader(WondersWebContainer container, String channelId, String appKey,
        String serviceId, String apiId)
    {
    
        this.container = container;
        this.channelId = channelId;
        this.appKey = appKey;
        this.serviceId = serviceId;
        this.apiId = apiId;
    }

    @Override
    protected Object doInBackground(Object... arg0)
    {
    
        // This blocking fetch writes the container field from the worker thread; onPostExecute
        // reads it later on the UI thread.
        container.returnDataUrl = RemoteDataFetcher.getInstance(container.mActivity).requestServiceData(
            channelId,
            appKey,
            serviceId,
            apiId);
        return null;

    }

    @Override
    protected void onPostExecute(Object result)
    {
    
        if (container.returnDataUrl != null && !container.returnDataUrl.equals(""))
        {
            try
            {
                // Parse failures are printed and ignored. dataInfo then keeps its earlier value,
                // which may come from a previous load.
                container.dataInfo = container.gson.fromJson(container.returnDataUrl,
                    RemoteDataInfo.class);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (container.dataInfo != null)
            {
                if (container.dataInfo.getUrl() == null
                        || container.dataInfo.getUrl().equalsIgnoreCase(""))
                {
                    // A description without a URL is reported with its own message when the
                    // callback is set and that message is non-null. In every other case the dialog
                    // is shown, even if a callback exists.
                    if (container.mLoadServiceCallBackInterface != null && container.dataInfo.getMsg() != null)
                    {
                    	container.mLoadServiceCallBackInterface.onError(container.dataInfo.getMsg());
                    }

                    else
                    {
                    	container.showDialog("解析数据失败，请稍后重试");
                    }
                }
                else
                {

                    container.mWebview.loadUrl(container.dataInfo.getUrl());
                    LogUtil.e("RemoteURl:", container.dataInfo.getUrl());

                }
            }
            else
            {
                if (container.mLoadServiceCallBackInterface != null)
                {
                	container.mLoadServiceCallBackInterface.onError("数据解析失败");
                }
                else
                {
                	container.showDialog("解析数据失败，请稍后重试");
                }
            }
        }
        else
        {
            String errString = "获取数据失败";
            // With no network the network error text is used, otherwise the generic fetch failure
            // text. The dialog form adds a retry hint.
            if (!NetworkUtil.isNetworkAvailable(container.mActivity))
            {
                errString = "您的网络出错啦";
            }
            // 显示错误信息
            if (container.mLoadServiceCallBackInterface != null)
            {
            	container.mLoadServiceCallBackInterface.onError(errString);
            }
            else
            {
            	container.showDialog(errString + ",请稍后重试");
            }
        }
    
    }

}
