package com.belvalin.hs.healthcloud.patient.module.service.measure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.belvalin.hs.healthcloud.patient.view.MeasureNumberView;
import com.belvalin.hs.healthcloud.patient.testing.Backend;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import okhttp3.mockwebserver.RecordedRequest;

/** What the measure tests do on the measure screens: type into a value's number, press a text. */
final class MeasureViews {

    private MeasureViews() {
    }

    /** The typed number of each measure value on the screen, in screen order. */
    static List<EditText> numberFields(View root) {
        List<EditText> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<EditText> out) {
        if (view instanceof MeasureNumberView) {
            out.add((EditText) ((ViewGroup) view).getChildAt(0));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Types the value into the index-th number of the screen and presses Done. */
    static void enter(View root, int index, String value) {
        EditText field = numberFields(root).get(index);
        field.setText(value);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void enter(Activity activity, int index, String value) {
        enter(activity.getWindow().getDecorView(), index, value);
    }

    /** The backend stand-in's file answer for the path. */
    static String stub(String path) {
        try {
            return new String(Files.readAllBytes(new File(Backend.ROOT, path + ".json").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The form fields of a POST. */
    static Map<String, String> form(RecordedRequest request) {
        Map<String, String> out = new HashMap<>();
        try {
            for (String pair : request.getBody().readUtf8().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return out;
    }
}
