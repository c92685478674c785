/*
 * Connects Facebook SDK login, link sharing, game requests and app invites to the Cocos2d-x native
 * layer. The constructor initializes the SDK and creates one CallbackManager, and registers login,
 * the share dialog and the game request dialog on it, so the activity must forward its results
 * through onActivityResult. Results are posted to the GL thread with queueEvent and reported
 * through JniBridgeCtrl, while dialogs are shown on the UI thread. Static state (sInstance,
 * mFacebookState, userId, userToken, mPendingAction) is shared between the callbacks and the
 * static entry points, so the constructor must run before any of them.
 */
package com.seltator.cleopatraslots;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlugin {
    private static final String TAG = "FacebookPlugin";
    private Activity mActivity;

    /**
     * Application context, kept for reading the app_name string in the invite and gift messages.
     */
    private static Context context;
    /**
     * The single manager that receives every forwarded activity result; a login, share or request
     * result is lost if it is not passed here.
     */
    private static CallbackManager mCallbackManager;

    private ProfileTracker profileTracker;
    private GameRequestDialog mRequestDialog;
    /**
     * Set by the most recent constructor call; the static entry points and the UI-thread runnables
     * dereference it, so they fail before any instance exists.
     */
    private static FacebookPlugin sInstance;

    private static ShareDialog mShareDialog;
    private static final String PERMISSION = "publish_actions";
    private enum PendingAction {
        NONE,
        POST_PHOTO,
        FACEBOOK_SHARE
    }

    /**
     * A share waiting on login or publish permission; set by performPublish and FbShare and
     * consumed by handlePendingAction.
     */
    private static PendingAction mPendingAction = PendingAction.NONE;
    /**
     * Computed on the UI thread in onClickFbShare just before FbShare reads it to choose between
     * the share dialog and ShareApi.
     */
    private static boolean canPresentShareDialog;

    /**
     * Saved by login onSuccess so the ProfileTracker can forward them when the profile only
     * becomes available later; both stay null until the first successful login.
     */
    private static String userId = null;
    private static String userToken = null;
    /**
     * Login flag, written by the login callbacks, isLogin and FBLogout, and read by FBLogin to
     * choose between logging in and inviting.
     */
    private static boolean mFacebookState = false;
    /**
     * Set from outside before sharing; ShareUrl becomes the shared image and is also handed to
     * FBInvite.
     */
    public static String ShareUrl;
    public static String ShareCaption;


    public FacebookPlugin(Activity activity) {
        mActivity = activity;
        sInstance = this;
        context = activity.getApplicationContext();
        // Must run before the CallbackManager and dialogs below are created.
        FacebookSdk.sdkInitialize(context);//初始化
        mCallbackManager = CallbackManager.Factory.create(); //创建一个回调管理器
        //注册回调，这里这样写即可登录成功，取消耳和错误的操作让代码自己执行。
        LoginManager.getInstance().registerCallback(mCallbackManager,new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    //当登陆完成后，你想要去做的事；
                    Log.v("TAG","===========onSuccess");
                    mFacebookState = true;

                    // The fetch completes asynchronously, so the profile read next can still be
                    // null right after a first login; then only the token data below is stored and
                    // the ProfileTracker forwards the name once the profile changes.
                    Profile.fetchProfileForCurrentAccessToken();

                    Profile currentProfile = Profile.getCurrentProfile();
                    Log.v("TAG","==================setUserData3333");
                    if(currentProfile!=null){
                        Log.v("TAG","==================setUserData888");
                        final String tempName = currentProfile.getName();
                        Log.v("TAG","==================setUserData999");
                        Log.v("TAG","==================setUserData4444");
                        final String userId = loginResult.getAccessToken().getUserId();
                        Log.v("TAG","==================setUserData5555");
                        final String token = loginResult.getAccessToken().getToken();
                        Log.v("TAG","==================setUserData6666");

                        // runNativeCallback queues its own event, so native code sees setUserData
                        // before the login status.
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                Log.v("TAG","==================setUserData1111");
                                JniBridgeCtrl.setUserData(tempName, userId,token);
                                Log.v("TAG","==================setUserData22222");
                                runNativeCallback(mFacebookState);
                            }
                        });
                        Log.v("TAG","==================onSuccess end");
                    }

                    //登陆成功之后的返回数据情况
                    userId = loginResult.getAccessToken().getUserId();
                    userToken = loginResult.getAccessToken().getToken();
                    // Resumes a share that was deferred while a publish-permission login ran.
                    handlePendingAction();
                }
                @Override
                public void onCancel() {
                    //当登陆被取消后，你想要去做的事；
                    mFacebookState = false;
                    // Cancel and error both report a logged-out status to native code.
                    runNativeCallback(mFacebookState);
                }

                @Override
                public void onError(FacebookException e) {
                    //当登陆错误，你去做的事
                    Log.v("Facebook", "OnError" + e.getMessage());
                    e.printStackTrace();
                    mFacebookState = false;
                    runNativeCallback(mFacebookState);
                }
            });
        // Fires when the current profile changes, such as when the asynchronous fetch finishes or
        // the account switches; the ProfileTracker starts tracking as soon as it is constructed.
        profileTracker = new ProfileTracker(){
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                // 该函数是当切换登陆的facebook的账号时被调用
                Log.v("TAG","==================ProfileTracker start");

                Profile profile = Profile.getCurrentProfile();
                if(profile != null) {
                    final String name = profile.getName() ;
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the GL thread; data is forwarded only if a login
                            // onSuccess has already stored both values in this process.
                            if( userId != null && userToken != null) {

                                Log.v("TAG", "==================setUserDataAAAA");
                                JniBridgeCtrl.setUserData(name, userId, userToken);
                                Log.v("TAG","==================setUserDataBBBB");
                                runNativeCallback(mFacebookState);
                            }
                        }
                    });

                    Log.v("TAG","==================ProfileTracker end");
                }
            }
        };

        // Share results only reach shareCallback, which logs them and notifies no native code.
        mShareDialog = new ShareDialog(mActivity);
        mShareDialog.registerCallback(mCallbackManager, shareCallback);
        // At startup this also pushes the user data to native code when a valid token and a cached
        // profile already exist.
        mFacebookState = isLogin();

        // Create GameRequestDialog
        mRequestDialog = new GameRequestDialog(mActivity);
        // Default request callback reporting invite status; fbInviteFriends and fbSendGift
        // register their own callbacks on the same dialog.
        mRequestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Log.i(TAG, "Game Request Result: " + result.toString());

                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        JniBridgeCtrl.facebookInviteFriendsStatus(true);
                    }
                });
            }
            @Override
            public void onCancel() {
                Log.d(TAG, "Canceled");

                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {

                        JniBridgeCtrl.facebookInviteFriendsStatus(false);
                    }
                });
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, String.format("Error: %s", error.toString()));

                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        JniBridgeCtrl.facebookInviteFriendsStatus(false);
                    }
                });
            }

        });

    }

    /**
     * A session counts as logged in only if a current token exists, carries a token string and has
     * not expired. As a side effect it overwrites mFacebookState and, when a cached profile
     * exists, queues setUserData; unlike the login callbacks it sends no login status.
     */
    public  boolean isLogin(){
        AccessToken access_token = AccessToken.getCurrentAccessToken();
        //判断是否登陆的时候
        mFacebookState = access_token != null && access_token.getToken() != null && !access_token.isExpired();
        if(mFacebookState == true){
            Log.i(TAG, "isLogin() :"+access_token);

            Profile.fetchProfileForCurrentAccessToken();
            Profile currentProfile = Profile.getCurrentProfile();
            if(currentProfile!=null){

                final String tempName = currentProfile.getName();
                final String userId = access_token.getUserId();
                final String token = access_token.getToken();

                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("TAG","==================setUserData1111");
                        JniBridgeCtrl.setUserData(tempName, userId,token);
                        Log.v("TAG","==================setUserData22222");
                    }
                });
            }

        }
        return mFacebookState;
    }

    /**
     * Entry point for external login requests; it runs FBLogin on the UI thread.
     */
    public void login() {//用来外部请求登陆的调用；

        sInstance.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sInstance.FBLogin();
            }
        });
    }

    /**
     * When mFacebookState is true this opens the app invite dialog instead of logging in again, so
     * callers must not rely on it to refresh a session.
     */
    public void FBLogin() {
        if(mFacebookState == false) {
            LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList(new String[]{"public_profile","user_friends"}));
        }
        else {
            sInstance.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String appPackageName = mActivity.getPackageName(); // getPackageName() from Context or Activity object
                    String link = "https://play.google.com/store/apps/details?id=" + appPackageName;

                    sInstance.FBInvite(link, ShareUrl);
                }
            });
        }
    }

    /**
     * Posts FBLogout to the UI thread through sInstance.
     */
    public static void logout(final int n) {
        sInstance.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sInstance.FBLogout();
            }
        });
    }

    public void FBLogout() {
        Log.i(TAG, "Logout");
        LoginManager.getInstance().logOut();
        // logOut clears the current access token, so isLogin recomputes the flag as false, and
        // that value is what native code receives.
        mFacebookState = isLogin();
        Log.i(TAG, "Logout status =  "+ mFacebookState);
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                JniBridgeCtrl.facebookLogOutStatus(mFacebookState);
            }
        });
    }

    /**
     * Must be called from the activity's own onActivityResult, or no login, share or request
     * callback ever fires.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onClickFbShare(){
        sInstance.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the dialog can show, no token is needed, so this result doubles as
                // performPublish's allowNoToken flag.
                canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);
                performPublish(PendingAction.FACEBOOK_SHARE, canPresentShareDialog);
            }
        });
    }

    /**
     * ShareCaption and ShareUrl must be set beforehand, because their toString calls throw on
     * null. If the dialog cannot show, the share is posted with publish_actions, or stays pending
     * until handlePendingAction runs after the next successful login.
     */
    public void FbShare() {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle("Slot Casino")
                .setContentDescription(ShareCaption.toString())
                .setContentUrl(Uri.parse("https://applink.example/invite"))
                .setImageUrl(Uri.parse(ShareUrl.toString()))
                .build();
        if (canPresentShareDialog == true) {
            mShareDialog.show(content);
        } else if (hasPermission(PERMISSION)) {
            ShareApi.share(content, shareCallback);
        } else {
            mPendingAction = PendingAction.FACEBOOK_SHARE;
        }
    }

    private boolean hasPermission(String permission) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null && accessToken.getPermissions().contains(permission)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Records the action first so that, on the login path, the login onSuccess can resume it
     * through handlePendingAction. With allowNoToken it runs at once; otherwise it runs only if
     * the current token holds publish_actions, and else starts a publish-permission login.
     */
    private void performPublish(PendingAction action, boolean allowNoToken) {
        mPendingAction = action;
        if (allowNoToken) {
            handlePendingAction();
            return;
        }

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && hasPermission(PERMISSION)) {
            handlePendingAction();
        } else {
            LoginManager.getInstance().logInWithPublishPermissions(mActivity, Arrays.asList(PERMISSION));
        }
    }

    private void handlePendingAction() {
        // For example, a FACEBOOK_SHARE with no dialog and no permission makes FbShare set
        // FACEBOOK_SHARE again after this reset. POST_PHOTO matches no case, so it is dropped.
        PendingAction previouslyPendingAction = mPendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        mPendingAction = PendingAction.NONE;


        switch (previouslyPendingAction) {
            case NONE:
                break;
            case FACEBOOK_SHARE:
                FbShare();
                break;
        }
    }

    /**
     * Static, so it is created at class load, before the constructor registers it with the share
     * dialog.
     */
    private static FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            Log.d("ShareFacebook", "Canceled");
        }

        @Override
        public void onError(FacebookException error) {
            Log.d("ShareFacebook", String.format("Error: %s", error.toString()));
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            Log.d("ShareFacebook", "Success!");
        }
    };

    /**
     * Shows a request dialog with a fixed message on the UI thread; the result goes to whichever
     * callback is registered on mRequestDialog.
     */
    public static void gameRequests(final int msg) {
        sInstance.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameRequestContent content = new GameRequestContent.Builder()
                        .setMessage("This is Request Message")
                        .build();
                sInstance.mRequestDialog.show(content);
            }
        });
    }

    /**
     * When canShow is false nothing is shown and nothing is reported to native code. The preview
     * image is a fixed address.
     */
    public void FBInvite(String link, String imageUrl) {
        if(AppInviteDialog.canShow()) {
            String strImagUrl = "http://203.0.113.10/SlotNewRes/SlotCleopatra/fbinvite/fb_invite.jpg";
            Log.v("FacebookPlugin","==========strImagUrl   === " + strImagUrl);
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://applink.example/invite")
                    .setPreviewImageUrl(strImagUrl)
                    .build();
            AppInviteDialog.show(sInstance.mActivity, content);
        }
    }

    /**
     * Static so the login callbacks and the ProfileTracker can call it; both branches queue
     * facebookLoginStatus on the GL thread, differing only in the boolean.
     */
    public static void runNativeCallback(final boolean logged_in) {
        if(logged_in) {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    JniBridgeCtrl.facebookLoginStatus(true);
                }
            });
        } else {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    JniBridgeCtrl.facebookLoginStatus(false);
                }
            });
        }
    }

    /**
     * strFriends is split on commas. For example, "a,b" gives two recipients. An empty string, or
     * an all-comma string like ",," that splits to length 0, skips the dialog.
     */
    public void fbInviteFriends(String strFriends) {
        String[] arr = strFriends.split(",");
        if(arr.length > 0 && !strFriends.isEmpty()) {
            List<String> listFriend = Arrays.asList(arr);
            // The cast on the next line requires the activity passed to the constructor to be a
            // Cleopatraslots.
            final String message = "Come and join " + context.getString(R.string.app_name) + " with lots of fun and massive bonuses NOW!";
            String deviceUDID = ((Cleopatraslots) sInstance.mActivity).jniGetUUID();
            // The udid and actionType INVITE are serialized into the request's data string for the
            // receiving client.
            final JSONObject data = new JSONObject();
            try {
                data.put("udid", deviceUDID);
                data.put("actionType", "INVITE");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Dialogs must be shown on the UI thread, so the built content is posted there.
            sInstance.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameRequestContent content = new GameRequestContent.Builder()
                            .setTitle("Game Invitation")
                            .setMessage(message)
                            .setData(data.toString())
                            .setRecipients(listFriend)
                            .build();
                    mRequestDialog.show(content);
                }
            });
        }
        // Registered on every call, even when no dialog was shown; later results from
        // mRequestDialog are reported as invite status.
        mRequestDialog.registerCallback(mCallbackManager,  new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Log.i(TAG, "Game Request Result: " + result.toString());
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        JniBridgeCtrl.facebookInviteFriendsStatus(true);
                    }
                });
            }
            @Override
            public void onCancel() {
                Log.d(TAG, "Canceled");

                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {

                        JniBridgeCtrl.facebookInviteFriendsStatus(false);
                    }
                });
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, String.format("Error: %s", error.toString()));

                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        JniBridgeCtrl.facebookInviteFriendsStatus(false);
                    }
                });
            }

        });
    }

    /**
     * Same flow as fbInviteFriends with a gift message. For example, fbSendGift("coins", "1,2")
     * sends to two recipients with data holding udid, actionType SEND and itemType coins.
     */
    public void fbSendGift(String strItemType, String strFriends) {
        String[] arr = strFriends.split(",");
        // An empty strFriends skips the dialog but still registers the callback below.
        if(arr.length > 0 && !strFriends.isEmpty()) {
            List<String> listFriend = Arrays.asList(arr);
            final String message = "I sent you a gift in " + context.getString(R.string.app_name) + " , please get into game and receive it!";
            String deviceUDID = ((Cleopatraslots) sInstance.mActivity).jniGetUUID();
            final JSONObject data = new JSONObject();
            try {
                data.put("udid", deviceUDID);
                data.put("actionType", "SEND");
                data.put("itemType", strItemType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            sInstance.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameRequestContent content = new GameRequestContent.Builder()
                            .setTitle("A Friend’s Gift")
                            .setMessage(message)
                            .setData(data.toString())
                            .setRecipients(listFriend)
                            .build();
                    mRequestDialog.show(content);
                }
            });
        }
        // After this, results from mRequestDialog report facebookSendGiftStatus, not invite
        // status, until another method registers its own callback.
        mRequestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Log.i(TAG, "Game Request Result: " + result.toString());
                Log.d("###", "facebookSendGiftStatus success");
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("###", "facebookSendGiftStatus success");
                        JniBridgeCtrl.facebookSendGiftStatus(true);
                    }
                });

            }
            @Override
            public void onCancel() {
                Log.d("###", "Canceled");
                Log.d(TAG, "facebookSendGiftStatus Canceled");

                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "facebookSendGiftStatus Canceled");

                        JniBridgeCtrl.facebookSendGiftStatus(false);
                    }
                });
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, String.format("Error: %s", error.toString()));
                Log.d("###", "facebookSendGiftStatus onError");
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("###", "facebookSendGiftStatus onError");
                        JniBridgeCtrl.facebookSendGiftStatus(false);
                    }
                });
            }

        });
    }
}
