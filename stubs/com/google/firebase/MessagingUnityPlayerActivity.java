// Stand-in for the activity of Firebase's Unity SDK: a plain subclass of UnityPlayerActivity, the
// manifest's launcher and the target of every notification tap.
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

public class MessagingUnityPlayerActivity extends UnityPlayerActivity
{
}
