/*
 * Settings menu screen whose four tiles share one click listener; the listener switches on the
 * clicked view's id to open the about, help or language screen, or to return to the splash screen.
 * Both the return tile and the back key start a fresh splash screen and finish this one.
 */
package com.daltetia.example;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SetupActivity extends BaseActivity {
  private FrameLayout aboutTile,helpTile,languageTile,returnTile;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Drawable drawable;
    // The window background is replaced before the layout is inflated, so it shows behind the
    // whole content view.
    drawable = getResources().getDrawable(R.drawable.bkcolor);  
    getWindow().setBackgroundDrawable(drawable); 

    setContentView(R.layout.activity_setup);
    //拿到activity所指定的界面中的按钮控件
    aboutTile = this.findViewById(R.id.setupAbout);
    helpTile = this.findViewById(R.id.setuphelp);
    languageTile = this.findViewById(R.id.setupLanguage);
    returnTile = this.findViewById(R.id.setupreturn);


    //设置按钮的点击监听器
    aboutTile.setOnClickListener(onclicklistener);
    helpTile.setOnClickListener(onclicklistener);
    languageTile.setOnClickListener(onclicklistener);
    returnTile.setOnClickListener(onclicklistener);  

  } 
   /**
    * Each resume runs onCreate again, so the background, layout and tile listeners are rebuilt and
    * the four fields point at the fresh views.
    */
   protected void onResume() {
          super.onResume(); //重新构建界面
          onCreate(null);
  }  
  //生成按钮的点击监听器
  public View.OnClickListener onclicklistener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      switch (view.getId()) {
        case  R.id.setupAbout :
          Intent intent1=new Intent();
          //setClass()函数的第一个参数是一个Context对象
          //Context是一个类，Activity是Context类的子类，也就是说，所有的Activity对象，都可以向上转型为Context对象
          //setClass()函数的第二个参数是一个Class对象，在当前的场景下，应该传入需要被启动的Activity的class
          intent1.setClass(SetupActivity.this, AboutActivity.class);
          startActivity(intent1);
          overridePendingTransition(R.anim.alphain,R.anim.alphaout);
          break;
        case R.id.setuphelp :
          Intent intent2=new Intent();
          intent2.setClass(SetupActivity.this, HelpActivity.class);
          startActivity(intent2);
          break;
         case R.id.setupLanguage :
          Intent intent3=new Intent();
          intent3.setClass(SetupActivity.this, LanguageActivity.class);
          startActivity(intent3);
          overridePendingTransition(R.anim.alphain,R.anim.alphaout);
          break;
       
        case R.id.setupreturn :
          // Return starts the splash screen and finishes this one, so this screen does not stay on
          // the back stack under it.
          Intent intent4=new Intent(SetupActivity.this,SplashActivity.class);
          startActivity(intent4);
          SetupActivity.this.finish();
          break;

        default:
          break;
      }
    }
  };

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the first back event of a press (repeat count 0) is intercepted, and it does the same
    // as the return tile. Held-key repeats and all other keys go to the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount()==0){
      Intent intent = new Intent(SetupActivity.this, SplashActivity.class);
      startActivity(intent);
      SetupActivity.this.finish();
      return true;
      }
  return super.onKeyDown(keyCode, event);
  }    

}
