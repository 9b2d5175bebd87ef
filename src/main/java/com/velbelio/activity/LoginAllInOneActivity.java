/*
 * Hosts the whole sign-in flow in one screen: a root chooser fragment sits in R.id.content and the
 * show methods swap login, register, phone-verify, phone-forget and password-reset fragments over
 * it on the back stack. Each show method does nothing if a fragment with its tag is already
 * attached. It also calls showLoginBackground before committing, so leaving the root screen fades
 * the backdrop to the login image. onBackPressed fades it back to the register image when the last
 * entry is popped. The backdrop swap always runs as a fade-out whose end listener picks the
 * drawable from registerBackground and then starts the fade-in.
 */
package com.velbelio.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.velbelio.R;
import com.velbelio.fragment.LoginFragment;
import com.velbelio.fragment.LoginRegisterFragment;
import com.velbelio.fragment.PhoneForgetFragment;
import com.velbelio.fragment.PhonePwdResetFragment;
import com.velbelio.fragment.PhoneVerifyFragment;
import com.velbelio.fragment.RegisterFragment;

public class LoginAllInOneActivity extends BaseSlidingActivity{
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private LoginRegisterFragment loginRegisterFragment;
	private RegisterFragment registerFragment;
	private LoginFragment loginFragment;
	private View loginBackground;
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	/**
	 * Chooses the drawable the fade-out listener applies: true gives bg_login_register, false
	 * gives bg_login; it is set just before each fade-out starts.
	 */
	private boolean registerBackground = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_register_all_in_one);
		loginBackground = findViewById(R.id.login_bg);
		
		fragmentManager = getSupportFragmentManager();
		
		// Only on first creation; after recreation the fragment manager restores its fragments
		// itself, so adding here again would put a second chooser into R.id.content.
		if (savedInstanceState == null) {
			fragmentTransaction = fragmentManager.beginTransaction();
			loginRegisterFragment = new LoginRegisterFragment();
			fragmentTransaction.add(R.id.content, loginRegisterFragment, "login_register");
			fragmentTransaction.commit();
		}
		hideTitleBar();
		
		fadeInAnimation = new AlphaAnimation(0.0f,1.0f);
		fadeInAnimation.setDuration(1000);
		fadeOutAnimation = new AlphaAnimation(1.0f,0.0f);
		fadeOutAnimation.setDuration(1000);
		// once faded out, swap the background image and fade back in
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The flag is read when the fade-out ends, so whichever value was set last before
				// that moment decides the image.
				if (registerBackground){
					loginBackground.setBackgroundResource(R.drawable.bg_login_register);
				} else {
					loginBackground.setBackgroundResource(R.drawable.bg_login);
				}
				loginBackground.startAnimation(fadeInAnimation);
			}
		});
	}
	
	public void showLoginBackground(){
		// The count is read before the caller commits, so zero means the root chooser is still
		// showing and this is the first push; deeper pushes keep the current image and skip the
		// fade.
		if (fragmentManager.getBackStackEntryCount() == 0){
			registerBackground = false;
			loginBackground.startAnimation(fadeOutAnimation);
		}
	}
	
	@Override
	public void onBackPressed() {
		if (fragmentManager.getBackStackEntryCount() > 0){
			// With one entry left, this pop returns to the root chooser, so the register image is
			// faded in alongside it.
			if (fragmentManager.getBackStackEntryCount() == 1){
				registerBackground = true;
				loginBackground.startAnimation(fadeOutAnimation);
			} 
			fragmentManager.popBackStack();
		}else {
			// Empty back stack: the root chooser is on top, so back leaves the activity through
			// the default handling.
			super.onBackPressed();
		}
	}

	public void showLoginFragment(){
		// A repeated tap while the login screen is already attached adds no second back-stack
		// entry.
		if (fragmentManager.findFragmentByTag("login") == null){
			showLoginBackground();
			fragmentTransaction = fragmentManager.beginTransaction();
			// The first pair animates this push; the second pair animates its pop, so back slides
			// the opposite way.
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
			// One LoginFragment instance is cached and reused for every later push.
			if (loginFragment == null){
				loginFragment = new LoginFragment();
			}
			fragmentTransaction.replace(R.id.content, loginFragment, "login");
			// A named entry lets popLoginFragment find it by name.
			fragmentTransaction.addToBackStack("login");
			// Unlike commit, this does not throw after the state has been saved; such a
			// transaction can be lost if the activity is later restored.
			fragmentTransaction.commitAllowingStateLoss();
			}		
	}
	
	public void popLoginFragment(){
		// Flag 0 (not inclusive) pops only the entries above the newest "login" entry, leaving the
		// login screen on top; with no such entry, nothing is popped.
		fragmentManager.popBackStack("login", 0);
	}

	public void showPhonePwdReset(String mobile, String mobileCode, String use){
		if (fragmentManager.findFragmentByTag("phone_pwd_reset") == null) {
			showLoginBackground();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
			// Built fresh on each call because its arguments carry the number, code and purpose
			// passed in.
			PhonePwdResetFragment phonePwdResetFragment = new PhonePwdResetFragment();
			Bundle bundle = new Bundle();
			bundle.putString("mobile", mobile);
			bundle.putString("mobile_code", mobileCode);
			bundle.putString("use", use);
			phonePwdResetFragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.content, phonePwdResetFragment, "phone_pwd_reset");
			// Unnamed entry: only a plain back press or a pop past it removes it.
			fragmentTransaction.addToBackStack((String)null);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	
	public void showPhoneVerify(String mobile,  String use){
		if (fragmentManager.findFragmentByTag("phone_verify") == null) {
			showLoginBackground();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
			PhoneVerifyFragment phoneVerifyFragment = new PhoneVerifyFragment();
			Bundle bundle = new Bundle();
			bundle.putString("mobile", mobile);
			bundle.putString("use", use);
			phoneVerifyFragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.content, phoneVerifyFragment, "phone_verify");
			fragmentTransaction.addToBackStack((String)null);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	public void showPhoneForget(){
		if (fragmentManager.findFragmentByTag("phone_forget") == null) {
			showLoginBackground();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
			fragmentTransaction.replace(R.id.content, new PhoneForgetFragment(), "phone_forget");
			fragmentTransaction.addToBackStack((String)null);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	public void showRegister(){
		if (fragmentManager.findFragmentByTag("register") == null){
			showLoginBackground();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
			if (registerFragment == null){
				registerFragment = new RegisterFragment();
			}
			fragmentTransaction.replace(R.id.content, registerFragment, "register");
			fragmentTransaction.addToBackStack("register");
			fragmentTransaction.commitAllowingStateLoss();
		}		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onSlideOpened() {
		
	}
	@Override
	public void onSlideClosed() {
		
		
	}
	@Override
	public boolean isSlidingEnabled() {
		// Sliding is switched off for this screen.
		return false;
	}
}
