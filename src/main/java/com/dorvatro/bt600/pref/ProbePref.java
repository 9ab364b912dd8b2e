/*
 * Stores a list of ProbeModel in the private "probe" preferences as Java-serialized bytes encoded
 * as one Base64 string, and reads it back by decoding and deserializing the same way.
 */
package com.dorvatro.bt600.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dorvatro.bt600.tools.probe.ProbeModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class ProbePref {
    private final SharedPreferences sp;

    public ProbePref(Context context) {
        sp = context.getSharedPreferences("probe", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing was saved or the saved list cannot be read back.
     */
    @SuppressWarnings("unchecked")
    public List<ProbeModel> getProbe() {
        String saved = sp.getString("probes", null);
        if (saved == null) {
            return null;
        }
        try {
            // If the stored bytes no longer match the ProbeModel class, readObject throws and the
            // caller gets null, the same result as having nothing saved.
            return (List<ProbeModel>) new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, Base64.DEFAULT))).readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null list is written as a serialized null, which getProbe later returns as null.
     */
    public void setProbe(List<ProbeModel> probes) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(probes);
            out.close();
            // The stream is closed before the bytes are taken so they are complete; if any step
            // fails, the previously saved value is kept.
            sp.edit().putString("probes", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
