/*
 * Contract for analytics plugins, tagged with type 5. It takes free-form data as MLSDKParams and
 * also has fixed events: account login and logout, payment as cash plus coin, item use, purchase
 * and bonus, level and task start, finish and fail, and level-ups.
 */
package com.melredor.sdk;

/**
 * <p>
 * 功能说明：统计数据专用接口
 * </p>
 */

public interface  MelreDorAnalytics extends MLPlugin {
    int analyticsType = MLConstants.PLUGIN_TYPE_ANALYTICS;

    /**
     * 功能说明：统计数据提交
     */
    public void submitData(MLSDKParams param);

    /**
     * 功能说明：登录
     *
     * @param userID 用户ID
     */
    public void login(String userID);

    public  void loginResponse(String response);

    //注销
     public void logout();

     public  void pay(double cash, int coin);

     public void use(String item, int number, double price);

     public void buy(String item, int number, double price);

     public void bonus(String item, int number, double price, int trigger);
     public void startLevel(String level);
     public void finishLevel(String level);

     public void failLevel(String level);

     public  void startTask(String taskId, String taskType);

     public  void finishTask(String taskId);

     public void failTask(String cause);

    //升级接口
    public void levelup(int num);
}
