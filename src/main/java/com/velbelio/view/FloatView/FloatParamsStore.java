package com.velbelio.view.FloatView;

/**
 * 悬浮窗参数保存类
 */
public class FloatParamsStore {

    private FloatParamsStore() {

    }

    private static class SingletonHolder {
        private static final FloatParamsStore INSTANCE = new FloatParamsStore();
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static FloatParamsStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private FloatViewParams params = null;

    /**
     * Gets params.
     *
     * @return the params
     */
    public FloatViewParams getParams() {
        return params;
    }

    /**
     * Sets params.
     *
     * @param params
     *         the params
     */
    public void setParams(FloatViewParams params) {
        // Keeps the reference without copying, so later changes to the object show up here.
        this.params = params;
    }

}
