/*
 * Holds the ordered probe list for one device address and picks its source at construction. If
 * ProbePref returns a saved list, the current food list supplies fresh food and temp names and
 * each probe's live state is reset. Otherwise one new probe is built per probe UUID, bound to the
 * first food. Callers then read probes by list position, call reset to clear live state, and call
 * saveProbeToPref to write the list back, so a later construction takes the saved path.
 */
package com.dorvatro.bt600.tools.probe;

import android.content.Context;
import android.text.TextUtils;

import com.dorvatro.bt600.Constants;
import com.dorvatro.bt600.pojo.FoodInfo;
import com.dorvatro.bt600.pojo.FoodTempInfo;
import com.dorvatro.bt600.pref.ProbePref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/*
 * 探针管理器，管理所有探针及其接口配置信息
 */

public class ProbeManager {
    /**
     * Paired with writeUUIDs by index: probe i reads through probeUUIDs[i] and writes through
     * writeUUIDs[i], so writeUUIDs must be at least as long as this array.
     */
    private UUID[] probeUUIDs;
    private UUID[] writeUUIDs;
    private List<ProbeModel> mProbes = new ArrayList<>();
    private String mAddress;
    private Context context;
    private ProbePref mProbePref;

    public ProbeManager(Context context, String address, UUID[] uuids, UUID[] writeUUIDs) {
        this.context = context;
        this.mAddress = address;
        this.probeUUIDs = uuids;
        this.writeUUIDs = writeUUIDs;

        mProbePref = new ProbePref(context);
        initProbeFood();
    }

    /**
     * The id is a list position; anything outside 0..size-1 returns null rather than throwing.
     */
    public ProbeModel getProbe(int id) {
        if (id > -1 && id < mProbes.size()) {
            return mProbes.get(id);
        } else {
            return null;
        }
    }

    public List<ProbeModel> getProbes() {
        return mProbes;
    }

    public int getProbeSize() {
        return (mProbes == null) ? 0 : mProbes.size();
    }


    /**
     * Indexes the current food list by food id, where a later duplicate id overwrites an earlier
     * one. It then copies current names onto each saved probe's food and temp entry. The temp name
     * comes from that food's temp list at position tempId, so tempId must be in range.
     */
    private void translateProbeText( List<ProbeModel> probeModels) {
        List<FoodInfo> foods = Constants.getFoods(context);
        Map<Integer, FoodInfo> map = new HashMap<>();
        for (FoodInfo f : foods) {
            map.put(f.getFoodId(), f);
        }
        for (ProbeModel probeModel : probeModels) {
            FoodInfo foodInfo = probeModel.getFoodInfo();
            // Only foods with an id above 0 that are in the current list get their name replaced.
            if (foodInfo.getFoodId() > 0 && map.containsKey(probeModel.getFoodId())) {
                FoodInfo current = map.get(probeModel.getFoodId());
                foodInfo.setName(current.getName());
            }
            FoodTempInfo foodTempInfo = probeModel.getFoodTempInfo();
            if (foodTempInfo != null && !TextUtils.isEmpty(foodTempInfo.getName()) && map.containsKey(probeModel.getFoodId())) {

                FoodInfo fi = map.get(probeModel.getFoodId());
                FoodTempInfo currentTempInfo = fi.getFoodTempInfos().get(probeModel.getTempId());
                foodTempInfo.setName(currentTempInfo.getName());

            }
        }
    }

    /**
     * 将探针对应的食物和探针一一对应起来
     * 1、已保存的探针：刷新食物的多语言文本，并重置插入状态和温度
     * 2、否则按探针接口逐个创建探针，绑定第一个食物，设置插入状态为未初始化
     */
    private void initProbeFood() {
        List<ProbeModel> probeModels = mProbePref.getProbe();
        if (probeModels != null) {
            translateProbeText(probeModels);

            // The saved list replaces the empty one. setCurrentTemp also moves any saved reading
            // into lastTemp: a saved 150 becomes lastTemp 150, while currentTemp returns to
            // DEFAULT_TEMP.
            mProbes = probeModels;
            for (ProbeModel p : mProbes) {

                p.setInsert(ProbeModel.UNINIT);
                p.setMinTempAlert(true);
                p.setMaxTempAlert(false);
                p.setCurrentTemp(ProbeModel.DEFAULT_TEMP);
            }
        } else {
            // Needs a non-empty food list whose first food has at least one temp entry; every new
            // probe holds a reference to this same FoodInfo instance.
            FoodInfo defaultFoodInfo = Constants.getFoods(context).get(0);
            if (probeUUIDs == null) {
                throw new IllegalStateException("probeUUIDs is null");
            } else {
                for (int i = 0; i < probeUUIDs.length; i++) {
                    ProbeModel probeModel = new ProbeModel(probeUUIDs[i].toString(), writeUUIDs[i].toString());
                    probeModel.setInsert(ProbeModel.UNINIT);
                    // probeId equals the list index, matching the position that getProbe looks up.
                    probeModel.setProbeId(i);
                    probeModel.setMinTempAlert(true);
                    probeModel.setMaxTempAlert(false);
                    probeModel.setCurrentTemp(ProbeModel.DEFAULT_TEMP);

                    probeModel.setFoodInfo(defaultFoodInfo);
                    probeModel.setFoodId(defaultFoodInfo.getFoodId());
                    probeModel.setTempId(0);
                    probeModel.setFoodId(defaultFoodInfo.getFoodId());
                    probeModel.setFoodTempInfo(defaultFoodInfo.getFoodTempInfos().get(0));

                    mProbes.add(probeModel);
                }
            }
        }
    }

    public void reset() {
        if (mProbes != null) {
            for (ProbeModel p : mProbes) {
                p.setInsert(ProbeModel.UNINIT);
                // Unlike initialisation, which turns the min alert on, reset turns it off.
                p.setMinTempAlert(false);
                p.setMaxTempAlert(false);
                p.setCurrentTemp(ProbeModel.DEFAULT_TEMP);
            }
        }

    }

    public void saveProbeToPref() {
        if (mProbes != null && mProbePref != null) {
            mProbePref.setProbe(mProbes);
        }
    }

    public String getAddress() {
        return mAddress;
    }
}
