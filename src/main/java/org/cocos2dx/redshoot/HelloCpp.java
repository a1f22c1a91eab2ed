/*
 * The game's main activity loads the native hellocpp library when the class loads. On creation it
 * calls izxj4.q1, stores itself in midlet and sets up ads, picking Chinese strings when the locale
 * language is zh.
 */
package org.cocos2dx.redshoot;

import android.os.Bundle;

import cf.h.nxgi.izxj4;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

public class HelloCpp extends Cocos2dxActivity{
	 public static HelloCpp midlet;
	 static {
         System.loadLibrary("hellocpp");
 }
     @Override
     protected void onCreate(Bundle savedInstanceState){
         super.onCreate(savedInstanceState);
         izxj4.q1(this);            
         midlet = this;
         AdAdmob.initAdAdmob(this);
         if(Locale.getDefault().getLanguage().equals("zh")) {
             AdAdmob.setLanguage(AdAdmob.LANGUAGE_CHINESE);
         }
     }	 	 

}
