/*
 * Builds the tiles of a grid from a list of HomeFragmentModel entries and opens a matching screen
 * when a tile's icon is tapped. For a known column name, getView reads each entry's ShowTab flag
 * and ColumnName, picks a drawable, label font and target fragment, and wires an icon click to
 * switchFragment. switchFragment first checks the network. It then either returns to an existing
 * back-stack entry for that fragment class or replaces the content of frame_container with the new
 * instance. The constructor's context is used for inflating and assets, and on a tap as the
 * AppCompatActivity whose fragment manager is used.
 */
package com.quanelin.fitness.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelin.fitness.R;
import com.quanelin.fitness.fragments.BillingFragment;
import com.quanelin.fitness.fragments.PendingBillingPaymentFragment;
import com.quanelin.fitness.fragments.PendingMemberDetailsFragment;
import com.quanelin.fitness.fragments.PurchaseServiceFragment;
import com.quanelin.fitness.fragments.ReferalFragment;
import com.quanelin.fitness.fragments.RegisterForClassFragment;
import com.quanelin.fitness.fragments.RegisterPurchaseClassServiceFragment;
import com.quanelin.fitness.fragments.SchedulePTFragment;
import com.quanelin.fitness.fragments.ScheduleStationMatrix;
import com.quanelin.fitness.fragments.VideosFragment;
import com.quanelin.fitness.fragments.VideosFragment1;
import com.quanelin.fitness.fragments.VideosFragment2;
import com.quanelin.fitness.fragments.ViewCheckInFragment;
import com.quanelin.fitness.fragments.ViewScheduleFragment;
import com.quanelin.fitness.model.HomeFragmentModel;
import com.quanelin.fitness.utils.NetworkUtil;
import com.quanelin.fitness.utils.UtilsNew;

import java.util.List;

public class CustomAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflter;
    private List<HomeFragmentModel> mList;

    /**
     * The context must be an AppCompatActivity, because switchFragment casts it to one when a tile
     * is tapped; any other Context fails with ClassCastException at that point.
     */
    public CustomAdapter(Context applicationContext, List<HomeFragmentModel> list) {
        this.context = applicationContext;
        this.mList = list;

        // Built once and reused for every tile that getView creates.
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Every position gives a null item and an id of 0, so nothing can look entries up through the
     * adapter; getView reads mList directly.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // convertView is ignored and a fresh tile is inflated on every call, so no listener,
        // visibility or text can carry over from another position. With a null root, the layout's
        // root layout params are not resolved against the grid.
        view = inflter.inflate(R.layout.activity_gridview, null);
        ImageView icon = (ImageView) view.findViewById(R.id.iv);
        TextView names = (TextView) view.findViewById(R.id.tv);

        // Each block below tests ShowTab and ColumnName on its own rather than as an else-if
        // chain; for a shown tile at most one column name matches, so one block sets the tile up
        // and the rest change nothing. Both comparisons ignore case, so "TRUE" or "myschedule"
        // also match. A null ShowTab throws NullPointerException here.
        if (mList.get(i).getShowTab().equalsIgnoreCase("True")) {
            if (mList.get(i).getColumnName().equalsIgnoreCase("MySchedule")) {
                icon.setVisibility(View.VISIBLE);
                names.setVisibility(View.VISIBLE);
                // The Roboto medium font is loaded from assets each time a tile is built; every
                // block below repeats these steps with its own drawable and target fragment.
                names.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto.medium.ttf"));
                names.setText(mList.get(i).getDisplayText());
                icon.setImageResource(R.drawable.viewschedulenew);
                // The listener is set on the icon only, so taps on the label do nothing. Each tap
                // creates a new fragment instance, which switchFragment drops if that class is
                // already on the back stack.
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        switchFragment(new ViewScheduleFragment());
                    }
                });

            }
        } else {
            // When ShowTab is not "True", every block's else hides both views. The last block then
            // sets the icon to INVISIBLE, so a hidden tile ends with the icon keeping its space
            // and the label GONE with empty text.
            icon.setVisibility(View.GONE);
            names.setVisibility(View.GONE);
        }
        if (mList.get(i).getShowTab().equalsIgnoreCase("True")) {
            if (mList.get(i).getColumnName().equalsIgnoreCase("Classes")) {
                icon.setVisibility(View.VISIBLE);
                names.setVisibility(View.VISIBLE);
                names.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto.medium.ttf"));
                names.setText(mList.get(i).getDisplayText());
                icon.setImageResource(R.drawable.yoga_pose);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchFragment(new RegisterForClassFragment());
                    }
                });

            }
        } else {
            icon.setVisibility(View.GONE);
            names.setVisibility(View.GONE);
        }
        if (mList.get(i).getShowTab().equalsIgnoreCase("True")) {
            if (mList.get(i).getColumnName().equalsIgnoreCase("SchedulePT")) {

                icon.setVisibility(View.VISIBLE);
                names.setVisibility(View.VISIBLE);
                names.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto.medium.ttf"));
                names.setText(mList.get(i).getDisplayText());
                // SchedulePT and Purchase_Class share the purchase_book drawable but open
                // different fragments.
                icon.setImageResource(R.drawable.purchase_book);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchFragment(new SchedulePTFragment());
                    }
                });

            }
        } else {
            icon.setVisibility(View.GONE);
            names.setVisibility(View.GONE);
        }
        if (mList.get(i).getShowTab().equalsIgnoreCase("True")) {
            if (mList.get(i).getColumnName().equalsIgnoreCase("Checkins")) {
                icon.setVisibility(View.VISIBLE);
                names.setVisibility(View.VISIBLE);
                names.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto.medium.ttf"));
                names.setText(mList.get(i).getDisplayText());
                icon.setImageResource(R.drawable.view_checkins_neww);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchFragment(new ViewCheckInFragment());
                    }
                });

            }
        } else {
            icon.setVisibility(View.GONE);
            names.setVisibility(View.GONE);
        }
        if (mList.get(i).getShowTab().equalsIgnoreCase("True")) {
            if (mList.get(i).getColumnName().equalsIgnoreCase("Purchase_Services")) {
                icon.setVisibility(View.VISIBLE);
                names.setVisibility(View.VISIBLE);
                names.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto.medium.ttf"));
                names.setText(mList.get(i).getDisplayText());
                icon.setImageResource(R.drawable.purchase_service_icon_new);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchFragment(new PurchaseServiceFragment());
                    }
                });

            }
        } else {
            icon.setVisibility(View.GONE);
            names.setVisibility(View.GONE);
        }
        if (mList.get(i).getShowTab().equalsIgnoreCase("True")) {
            if (mList.get(i).getColumnName().equalsIgnoreCase("Referral")) {
                icon.setVisibility(View.VISIBLE);
                names.setVisibility(View.VISIBLE);
                names.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto.medium.ttf"));
                names.setText(mList.get(i).getDisplayText());
                icon.setImageResource(R.drawable.referrals);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchFragment(new ReferalFragment());
                    }
                });

            }
        } else {
            icon.setVisibility(View.GONE);
            names.setVisibility(View.GONE);
        }
        if (mList.get(i).getShowTab().equalsIgnoreCase("True")) {
            if (mList.get(i).getColumnName().equalsIgnoreCase("Fitness_Assessment")) {
                icon.setVisibility(View.VISIBLE);
                names.setVisibility(View.VISIBLE);
                names.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto.medium.ttf"));
                names.setText(mList.get(i).getDisplayText());
                icon.setImageResource(R.drawable.fitnessassesmentneww);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ViewFitnessPagerAdapter resolves from this same package without an
                        // import and is passed here as a Fragment.
                        switchFragment(new ViewFitnessPagerAdapter());
                    }
                });

            }
        } else {
            icon.setVisibility(View.GONE);
            names.setVisibility(View.GONE);
        }
        if (mList.get(i).getShowTab().equalsIgnoreCase("True")) {
            // The three video tiles share the fitness_videos drawable and differ only in target:
            // Video1 opens VideosFragment, Video2 VideosFragment1 and Video3 VideosFragment2.
            if (mList.get(i).getColumnName().equalsIgnoreCase("Video1")) {
                icon.setVisibility(View.VISIBLE);
                names.setVisibility(View.VISIBLE);
                names.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto.medium.ttf"));
                names.setText(mList.get(i).getDisplayText());
                icon.setImageResource(R.drawable.fitness_videos);

                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchFragment(new VideosFragment());
                    }
                });

            }
        } else {
            icon.setVisibility(View.GONE);
            names.setVisibility(View.GONE);
        }
        if (mList.get(i).getShowTab().equalsIgnoreCase("True")) {
            if (mList.get(i).getColumnName().equalsIgnoreCase("Video2")) {
                icon.setVisibility(View.VISIBLE);
                names.setVisibility(View.VISIBLE);
                names.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto.medium.ttf"));
                names.setText(mList.get(i).getDisplayText());
                icon.setImageResource(R.drawable.fitness_videos);

                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchFragment(new VideosFragment1());
                    }
                });

            }
        } else {
            icon.setVisibility(View.GONE);
            names.setVisibility(View.GONE);
        }
        if (mList.get(i).getShowTab().equalsIgnoreCase("True")) {
            if (mList.get(i).getColumnName().equalsIgnoreCase("Video3")) {
                icon.setVisibility(View.VISIBLE);
                names.setVisibility(View.VISIBLE);
                names.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto.medium.ttf"));
                names.setText(mList.get(i).getDisplayText());
                icon.setImageResource(R.drawable.fitness_videos);

                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchFragment(new VideosFragment2());
                    }
                });

            }
        } else {
            icon.setVisibility(View.GONE);
            names.setVisibility(View.GONE);
        }
        if (mList.get(i).getShowTab().equalsIgnoreCase("True")) {
            if (mList.get(i).getColumnName().equalsIgnoreCase("Billing_Info")) {
                icon.setVisibility(View.VISIBLE);
                names.setVisibility(View.VISIBLE);
                names.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto.medium.ttf"));
                names.setText(mList.get(i).getDisplayText());
                icon.setImageResource(R.drawable.billing_info_n);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchFragment(new BillingFragment());
                    }
                });

            }
        } else {
            icon.setVisibility(View.GONE);
            names.setVisibility(View.GONE);
        }
        if (mList.get(i).getShowTab().equalsIgnoreCase("True")) {
            if (mList.get(i).getColumnName().equalsIgnoreCase("Pending_Service_Pay")) {
                icon.setVisibility(View.VISIBLE);
                names.setVisibility(View.VISIBLE);
                names.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto.medium.ttf"));
                names.setText(mList.get(i).getDisplayText());
                icon.setImageResource(R.drawable.pending_service_payment_neww);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchFragment(new PendingBillingPaymentFragment());
                    }
                });

            }
        } else {
            icon.setVisibility(View.GONE);
            names.setVisibility(View.GONE);
        }
        if (mList.get(i).getShowTab().equalsIgnoreCase("True")) {
            if (mList.get(i).getColumnName().equalsIgnoreCase("Pending_Membership_Pay")) {
                icon.setVisibility(View.VISIBLE);
                names.setVisibility(View.VISIBLE);
                names.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto.medium.ttf"));
                names.setText(mList.get(i).getDisplayText());
                // Uses the same drawable as Pending_Service_Pay but opens
                // PendingMemberDetailsFragment.
                icon.setImageResource(R.drawable.pending_service_payment_neww);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchFragment(new PendingMemberDetailsFragment());
                    }
                });

            }
        } else {
            icon.setVisibility(View.GONE);
            names.setVisibility(View.GONE);
        }
        if (mList.get(i).getShowTab().equalsIgnoreCase("True")) {
            if (mList.get(i).getColumnName().equalsIgnoreCase("Purchase_Class")) {
                icon.setVisibility(View.VISIBLE);
                names.setVisibility(View.VISIBLE);
                names.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto.medium.ttf"));
                names.setText(mList.get(i).getDisplayText());
                icon.setImageResource(R.drawable.purchase_book);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchFragment(new RegisterPurchaseClassServiceFragment());
                    }
                });

            }
        } else {
            icon.setVisibility(View.GONE);
            names.setVisibility(View.GONE);
        }
        if (mList.get(i).getShowTab().equalsIgnoreCase("True")) {
            if (mList.get(i).getColumnName().equalsIgnoreCase("Station_Matrix")) {
                icon.setVisibility(View.VISIBLE);
                names.setVisibility(View.VISIBLE);
                names.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto.medium.ttf"));
                names.setText(mList.get(i).getDisplayText());
                icon.setImageResource(R.drawable.book_squash_new);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchFragment(new ScheduleStationMatrix());
                    }
                });

            }
        } else {
            icon.setVisibility(View.GONE);
            names.setVisibility(View.GONE);
        }
        if (mList.get(i).getShowTab().equalsIgnoreCase("True")) {
            if (mList.get(i).getColumnName().equalsIgnoreCase("Contest")) {
                // A shown Contest tile is blanked: the icon becomes INVISIBLE so the cell keeps
                // its size, and the label is emptied but keeps its layout visibility. No listener
                // is set, so tapping it does nothing.
                icon.setVisibility(View.INVISIBLE);
                names.setText("");
            }
        } else {
            // By this point the earlier else branches have already set both views to GONE, so this
            // overrides only the icon's visibility.
            icon.setVisibility(View.INVISIBLE);
            names.setText("");
        }
        // A shown entry whose column name matches none of the blocks keeps the layout's default
        // icon, label and visibility, and has no click listener.
        return view;
    }

    private void switchFragment(Fragment fragment) {

        if (NetworkUtil.isNetworkAvailable(context)) {
            // The class name serves as both back-stack entry name and fragment tag, so a later tap
            // on the same tile finds and returns to the existing entry.
            String backStateName = fragment.getClass().getName();

            FragmentManager manager = ((AppCompatActivity) context).getSupportFragmentManager();

            // With flag 0, popBackStackImmediate pops every entry above the most recent one with
            // this name, leaving that entry on top, and returns true if one existed. Example: with
            // entries A, B, C on the stack, tapping A's tile pops C and B and shows A again, and
            // the new A instance is dropped.
            boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
            Fragment fragment1;

            boolean fragmentexit = false;

            if (fragmentPopped) {
            } else { // fragment not in back stack, create it.
                // If no back-stack entry has this name but a fragment with this tag is already
                // added, nothing further is done.
                if (manager.findFragmentByTag(backStateName) != null) {
                    fragment1 = manager.findFragmentByTag(backStateName);
                    fragmentexit = fragment1.isAdded();
                }

                if (!fragmentPopped && !fragmentexit) {
                    FragmentTransaction ft = manager.beginTransaction();
                    // The new screen slides in from the bottom and leaves the same way when
                    // popped; the screen it replaces slides out to the left and back in from the
                    // left.
                    ft.setCustomAnimations(R.anim.slide_in_bottom,
                            R.anim.slide_out_to_left, R.anim.slide_in_from_left,
                            R.anim.slide_out_bottom);
                    // replace removes whatever is in frame_container. Because the transaction is
                    // on the back stack, pressing back reverses it and restores those fragments.
                    // commit runs asynchronously, so the new fragment appears after the current
                    // message is handled.
                    ft.replace(R.id.frame_container, fragment, backStateName).addToBackStack(backStateName).commit();

                }
            }
        } else {
            // Without a network connection there is no navigation, and
            // UtilsNew.showNetworkSettingAlert is called with the same context instead.
            UtilsNew.showNetworkSettingAlert(context);
        }
    }

}
