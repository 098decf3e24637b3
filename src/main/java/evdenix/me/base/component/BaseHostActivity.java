package evdenix.me.base.component;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evlezo.activity.R;

/**
 * 活动宿主
 * 
 */
public abstract class BaseHostActivity extends BaseActivity {
	protected FragmentManager fragmentManager;
	protected BaseFragment currentFragment;

	protected int backStackCount = 0;
	/**
	 * When false, neither transition helper sets any animation.
	 */
	protected boolean useDefaultAnimation = true;

	public static final int ANIM_NONE = 0;
	public static final int ANIM_LEFT_IN = 1;
	public static final int ANIM_RIGHT_IN = 2;
	public static final int ANIM_BOTTOM_IN = 3;

	/**
	 * 创建Fragment
	 * 
	 * @param tag
	 * @return
	 */
	public abstract BaseFragment createFragment(String tag);

	/**
	 * 容器ID
	 * 
	 * @return
	 */
	public abstract int getContainerId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = getSupportFragmentManager();
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				int count = fragmentManager.getBackStackEntryCount();
				// A drop in the entry count means a back-stack pop. Only then is the action bar
				// handed to the fragment that the pop shows again, which becomes current.
				if (count < backStackCount) {
					currentFragment.clearActionBar();
					currentFragment = (BaseFragment) fragmentManager.findFragmentById(getContainerId());
					currentFragment.customizeActionBar();
				}
				// The count is stored so that the next change can tell a pop from a push.
				backStackCount = count;
			}
		});
	}

	public void setUseDefaultAnimation(boolean allow) {
		useDefaultAnimation = allow;
	}

	@Override
	public boolean onBack() {
		// The checks run in order and stop at the first that returns true: the activity's own
		// handling, then the current fragment, then one back-stack pop. Popping immediately lets
		// the listener update currentFragment before this method returns.
		return super.onBack() || currentFragment.onBack() || fragmentManager.popBackStackImmediate();
	}

	// //////////////////////////////////////////////////////////////////////
	// Transaction SECTION
	// //////////////////////////////////////////////////////////////////////

	/**
	 * 执行一个片段，不将其加入返回堆栈
	 * 
	 * @param tag
	 */
	public void transFragment(String tag) {
		transFragment(tag, false);
	}

	/**
	 * 执行并传递参数的片段，不将其加入返回堆栈
	 * 
	 * @param tag
	 * @param args
	 */
	public void transFragment(String tag, Bundle args) {
		transFragment(tag, false, args);
	}

	/**
	 * 执行一个片段，可以指定是否将其加入返回堆栈
	 * 
	 * @param tag
	 * @param addToBackStack
	 */
	public void transFragment(String tag, boolean addToBackStack) {
		transFragment(tag, addToBackStack, null);
	}

	/**
	 * 执行并传递参数的片段
	 * 
	 * @param tag
	 * @param addToBackStack
	 * @param args
	 */
	public void transFragment(String tag, boolean addToBackStack, Bundle args) {

		// 获取事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// A fragment already added under this tag is reattached, so the same instance is reused
		// instead of a new one being created.
		BaseFragment nextFragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);

		// 片段还没有被创建
		boolean created = (nextFragment == null);
		if (nextFragment == null) {
			nextFragment = createFragment(tag);

			// 设置事务动画
			setTransAnimator(transaction, currentFragment, nextFragment);
			transaction.add(getContainerId(), nextFragment, tag);
		} else {
			// 设置事务动画
			setTransAnimator(transaction, currentFragment, nextFragment);
			transaction.attach(nextFragment);
		}

		// 合并参数
		if (args != null) {
			// A new fragment, or a reused one without arguments, takes args as its arguments. A
			// reused one merges them into the bundle it already holds, and equal keys are overwritten.
			if (created || nextFragment.getArguments() == null)
				nextFragment.setArguments(args);
			else
				nextFragment.getArguments().putAll(args);
		}

		// 剥离掉当前片段
		if (currentFragment != null) {
			transaction.detach(currentFragment);
			currentFragment.clearActionBar();
		}
		currentFragment = nextFragment;
		if (addToBackStack)
			transaction.addToBackStack(null);
		// This allows committing after state has been saved. Executing at once makes the fragment
		// attached before customizeActionBar runs.
		transaction.commitAllowingStateLoss();
		fragmentManager.executePendingTransactions();
		nextFragment.customizeActionBar();
	}

	/**
	 * 替代当前的片段,不将其加入返回堆栈
	 * 
	 * @param tag
	 */
	public void replaceFragment(String tag) {
		replaceFragment(tag, false);
	}

	/**
	 * 替代当前的片段并传递参数
	 * 
	 * @param tag
	 * @param args
	 */
	public void replaceFragment(String tag, Bundle args) {
		replaceFragment(tag, false, args);
	}

	/**
	 * 替代当前的片段,指定是否将其加入返回堆栈
	 * 
	 * @param tag
	 * @param addToBackStack
	 */
	public void replaceFragment(String tag, boolean addToBackStack) {
		replaceFragment(tag, addToBackStack, null);
	}

	/**
	 * 替代当前的片段,并传递参数
	 * 
	 * @param tag
	 * @param addToBackStack
	 * @param args
	 */
	public void replaceFragment(String tag, boolean addToBackStack, Bundle args) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// Replace always builds a new instance and adds it without a tag, so transFragment will
		// not find it by tag.
		BaseFragment nextFragment = createFragment(tag);
		if (args != null)
			nextFragment.setArguments(args);
		setReplaceAnimator(transaction, currentFragment, nextFragment);

		// 移除当前片段的菜单项
		if (currentFragment != null)
			currentFragment.clearActionBar();

		// 开启该片段
		currentFragment = nextFragment;

		transaction.replace(getContainerId(), currentFragment);
		if (addToBackStack)
			transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
		fragmentManager.executePendingTransactions();
		currentFragment.customizeActionBar();
	}

	/**
	 * 设置界面替代时的过渡动画
	 * 
	 * @param currentFragment
	 * @param nextFragment
	 */
	private void setReplaceAnimator(FragmentTransaction transaction, BaseFragment currentFragment,
			BaseFragment nextFragment) {
		if (!useDefaultAnimation)
			return;
		// Moving to a higher index, or from no fragment, slides up from the bottom. The last two
		// animations play when this entry is popped.
		if (currentFragment == null || currentFragment.fragmentIndex < nextFragment.getFragmentIndex()) {
			transaction.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_top_out, R.anim.slide_top_in,
					R.anim.slide_bottom_out);
		} else {
			transaction.setCustomAnimations(R.anim.slide_top_in, R.anim.slide_bottom_out, R.anim.slide_bottom_in,
					R.anim.slide_top_out);
		}
	}

	/**
	 * 设置界面切换时的过渡动画
	 * 
	 * @param currentFragment
	 * @param nextFragment
	 */
	private void setTransAnimator(FragmentTransaction transaction, BaseFragment currentFragment,
			BaseFragment nextFragment) {
		if (!useDefaultAnimation)
			return;
		if (currentFragment != null) {
			// A lower target index slides in from the left, and a higher or equal one slides in
			// from the right.
			if (currentFragment.fragmentIndex > nextFragment.getFragmentIndex()) {
				transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out, R.anim.slide_right_in,
						R.anim.slide_left_out);
			} else {
				transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		} else {
			// The first fragment appears without animation.
			transaction.setCustomAnimations(0, 0);
		}
	}

	// //////////////////////////////////////////////////////////////////////
	// Pager SECTION
	// //////////////////////////////////////////////////////////////////////

	/**
	 * 查找某个位置的片段
	 * 
	 * @param index
	 * @return
	 */
	protected BaseFragment findFragmentInPager(int index) {
		String tag = getTagInPager(index);
		return (BaseFragment) fragmentManager.findFragmentByTag(tag);
	}

	/**
	 * 获取某个位置的片段标签，通过ViewPager
	 * 
	 * @param index
	 * @return
	 */
	protected String getTagInPager(int index) {
		// This matches the tag that FragmentPagerAdapter gives its pages, so getContainerId must
		// return the ViewPager's id. For example, container 100 and index 2 give
		// "android:switcher:100:2".
		return "android:switcher:" + getContainerId() + ":" + index;
	}

}
