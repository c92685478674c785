package com.seltator.cleopatraslots;

import android.app.Application;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

public class AdjustApplication extends Application {
    public static String AdjustEnvironment;
    @Override
    public void onCreate() {
        String ENVIRONMENT = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", ENVIRONMENT);
        Adjust.onCreate(config);
        // 修改当前的环境状态
        AdjustEnvironment = ENVIRONMENT;
    }
    
    /**
     * Returns true only when the environment stored by onCreate equals ENVIRONMENT_SANDBOX. Before onCreate
     * runs it logs and returns false.
     */
    public static boolean isSandBox(){
        if(AdjustEnvironment==null){
            Log.v("AdjustApplication"," AdjustEnvironment 当前为 null");
            return false;
        }
        if(AdjustEnvironment.equals(AdjustConfig.ENVIRONMENT_SANDBOX)){
            return true;
        }
        return false;
    }
}
