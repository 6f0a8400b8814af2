package es.zalmedex.wallpaper.carousel;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import es.zalmedex.wallpaper.Helper.ImageLoader;
import es.zalmedex.wallpaper.R;

/**
 * Pager adapter for the wallpaper carousel; scales the pages while scrolling
 * and updates the toolbar for the selected wallpaper.
 */
public class CarouselPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    private CarouselMainActivity activity;
    private float selectedScale;
    private FragmentManager fragmentManager;

    public CarouselPagerAdapter(CarouselMainActivity activity, FragmentManager fm)
    {
        super(fm);
        this.fragmentManager=fm;
        this.activity=activity;
    }

    @Override
    public Fragment getItem(int position)
    {
        // The selected page starts at full size, the others shrunk;
        // the position is kept inside the wallpaper list.
        try
        {
            if (position==activity.currentPosition)
                selectedScale=1.0f;
            else
                selectedScale=0.7f;
            // The modulo keeps the position in 0..wallpaperCount-1. If wallpaperCount is 0, the
            // ArithmeticException is caught and the unreduced position is passed on.
            position %=CarouselMainActivity.wallpaperCount;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return CarouselItemFragment.newInstance(activity, position, selectedScale);
    }

    @Override
    public int getCount()
    {
        try
        {
            // The page count equals the number of wallpapers, so every position stays in range and
            // the modulo above leaves it unchanged.
            return CarouselMainActivity.wallpaperCount*1;
        }
        catch(Exception e) {e.printStackTrace();}
        return 0;
    }


    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        CarouselMainActivity.toolbarWallpaperName.setText(CarouselMainActivity.wallpapers.get(position).nombre);
        CarouselMainActivity.toolbarAuthorName.setText(CarouselMainActivity.wallpapers.get(position).autor);
        ImageLoader.loadDraweeImage(CarouselMainActivity.toolbarImage, CarouselMainActivity.wallpapers.get(position).imagenDelAutor, activity, R.drawable.ic_action_following);
        // The position is recorded so that a page rebuilt later at this position starts at full
        // scale.
        activity.currentPosition = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        try
        {
            // Scaling is linear in the offset. At 0.5 both pages are 0.85 (1.0 - 0.15 and 0.7 +
            // 0.15). At 1.0 they end at 0.7 and 1.0, matching the scales set for new pages. The
            // current page is scaled first: the last page has no next one.
            if (positionOffset>=0.0f && positionOffset<=1.0f)
            {
                CarouselLinearLayout cur= findPageLayout(position);
                cur.setScaleBoth(1.0f - 0.3f * positionOffset);
                CarouselLinearLayout next= findPageLayout(position+1);
                next.setScaleBoth(0.7f + 0.3f * positionOffset);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    // Tag under which the pager adapter stores the fragment of a position.
    private String pageTag(int position)
    {
        // Example: a pager id of 5 and position 3 give "android:switcher:5:3".
        return "android:switcher:"+activity.viewPager.getId()+":"+position;
    }

    private CarouselLinearLayout findPageLayout(int position)
    {
        return (CarouselLinearLayout)(fragmentManager.findFragmentByTag(pageTag(position)).getView().findViewById(R.id.root_container));
    }


}
