/*
 * Shares one ActivityResultType value through a lazily created instance, so setPayType stores it
 * for a later getPayType call.
 */
package com.yr.gamesdk.config;

public class SuperTool {

    private static SuperTool mSuperTools = null;

    private GameSDKConfig.ActivityResultType activityResultType;

    public static SuperTool getInstance(){
        if(mSuperTools == null){
            mSuperTools = new SuperTool();
        }
        return  mSuperTools;
    }

    /**
     * Returns null until setPayType has been called.
     */
    public GameSDKConfig.ActivityResultType getPayType() {
        return activityResultType;
    }

    public void setPayType(GameSDKConfig.ActivityResultType activityResultType) {
        this.activityResultType = activityResultType;
    }
}
