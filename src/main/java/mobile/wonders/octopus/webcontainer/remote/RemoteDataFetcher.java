package mobile.wonders.octopus.webcontainer.remote;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.belvalin.hs.healthcloud.common.util.HttpClient;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What the web container fetches from outside the page: the address of a Huidao service from the
 * service registry (a blocking request, to be made off the main thread), and the device's last
 * known position. The registry request goes through HttpClient.SERVER_OVERRIDE (the
 * healthcloud.server setting).
 */
public class RemoteDataFetcher {

    /** The Huidao service registry (the host is a placeholder for the one of the channel's contract). */
    private static final String SERVICE_URL = "https://huidao.example/octopus/api/service/url";

    private static RemoteDataFetcher instance;

    private final Context context;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(HttpClient.SERVER_OVERRIDE).build();

    private RemoteDataFetcher(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RemoteDataFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteDataFetcher(context);
        }
        return instance;
    }

    /**
     * Asks the registry for the address of service serviceId / apiId of the channel. Returns the
     * answer, JSON {url, msg}, or null when the request failed.
     */
    public String requestServiceData(String channelId, String appKey, String serviceId, String apiId) {
        HttpUrl url = HttpUrl.get(SERVICE_URL).newBuilder()
                .addQueryParameter("serviceId", serviceId)
                .addQueryParameter("apiId", apiId)
                .build();
        Request request = new Request.Builder().url(url)
                .header("channelid", channelId)
                .header("appkey", appKey)
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            return response.body().string();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The most recent position any location provider knows, or null (also without the location
     * permission).
     */
    public Location getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}
