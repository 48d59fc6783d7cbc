/*
 * Lays out menu entries as rows of four slots, where each adapter position is one row and binds
 * the menus at list indices position*4 to position*4+3. setData rebuilds the list from the
 * selected device's menus and triggers a rebind. getItemCount puts four default menus into an
 * empty list, so the bar has one row even before data arrives. Tapping a visible slot hands its
 * Menu to the registered OnItemClickListener. The selected device is kept so that the YJWL entry's
 * label can show whether that device has a fence.
 */
package com.solbetix.lander.tracker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.Menu;
import cn.solbetix.base.utils.ImageLoader;

import com.solbetix.lander.tracker.R;

import java.util.ArrayList;
import java.util.List;

public class BottomMenuAdapter extends RecyclerView.Adapter<BottomMenuAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Flat list of menus in display order, where slot k of row r shows index r*4+k. Both setData
     * and getItemCount change it.
     */
    private List<Menu> mMenuList = new ArrayList<>();
    /**
     * Device last passed to setData; read during binding to pick the YJWL label.
     */
    private Device mSelectedDevice;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Codes for the placeholder menus that getItemCount adds when mMenuList is empty. They carry
     * only FC, so the bind code sets no image or text for their slots.
     */
    String defaultMenu[] = {"WZXQ", "YJWL", "ZZZZ", "GJHF"};

    public BottomMenuAdapter(Context context) {
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(mContext).inflate(R.layout.item_bottom_menu, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (mMenuList.size() == 0) {
            return;
        }
        // Walks the four list indices that belong to this row. Example: with 6 menus, row 1 covers
        // indices 4 to 7; indices 4 and 5 are bound, while 6 and 7 fall past the end.
        for (int i = position * 4; i < position * 4 + 4; i++) {
            // An index past the end hides its slot with INVISIBLE, which keeps its space so the
            // other slots stay in their columns, and removes its click listener. Slot 0 needs no
            // case, because a row exists only if its first index holds a menu.
            if (i > mMenuList.size() - 1) {
                switch (i % 4) {
                    case 1:
                        holder.mRlMenuTwo.setVisibility(View.INVISIBLE);
                        holder.mRlMenuTwo.setOnClickListener(null);
                        break;
                    case 2:
                        holder.mRlMenuThree.setVisibility(View.INVISIBLE);
                        holder.mRlMenuThree.setOnClickListener(null);
                        break;
                    case 3:
                        holder.mRlMenuFour.setVisibility(View.INVISIBLE);
                        holder.mRlMenuFour.setOnClickListener(null);
                        break;
                }
                continue;
            }
            Menu menu = mMenuList.get(i);
            // A menu with a null FC is skipped, so its slot keeps what the holder last showed.
            if (menu.FC != null) {
                // The YJWL label is written onto the Menu object itself: the cancel text when the
                // selected device has a fence with FenceId above 0, otherwise the plain text.
                if (menu.FC.equalsIgnoreCase("YJWL")) {
                    if (mSelectedDevice != null && mSelectedDevice.deviceFence != null&& mSelectedDevice.deviceFence.FenceId>0  ) {
                        menu.FN = mContext.getString(R.string.yijian_weilan_cancel_text);
                    } else {
                        menu.FN = mContext.getString(R.string.yijian_weilan_text);
                    }
                }

                // i % 4 picks the slot column. Each case makes its slot visible again, since a
                // recycled row may have had it hidden, and wires the click to this Menu.
                switch (i % 4) {
                    case 0:
                        holder.mRlMenuOne.setVisibility(View.VISIBLE);
                        holder.mRlMenuOne.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener is called with no null check, so
                                // setOnItemClickListener must run before any slot can be tapped.
                                mOnItemClickListener.onItemClick(menu);
                            }
                        });
                        // Image and label are set only when present; a null FIU2 or FN leaves that
                        // view's previous content.
                        if (menu.FIU2 != null) {
                            ImageLoader.get().loadInto(mContext, menu.FIU2, holder.mIvMenuOne);
                        }
                        if (menu.FN != null) {
                            holder.mTvMenuOne.setText(menu.FN);
                        }
                        break;
                    case 1:
                        holder.mRlMenuTwo.setVisibility(View.VISIBLE);
                        holder.mRlMenuTwo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mOnItemClickListener.onItemClick(menu);
                            }
                        });
                        if (menu.FIU2 != null) {
                            ImageLoader.get().loadInto(mContext, menu.FIU2, holder.mIvMenuTwo);
                        }
                        if (menu.FN != null) {
                            holder.mTvMenuTwo.setText(menu.FN);
                        }
                        break;
                    case 2:
                        holder.mRlMenuThree.setVisibility(View.VISIBLE);
                        holder.mRlMenuThree.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mOnItemClickListener.onItemClick(menu);
                            }
                        });
                        if (menu.FIU2 != null) {
                            ImageLoader.get().loadInto(mContext, menu.FIU2, holder.mIvMenuThree);
                        }
                        if (menu.FN != null) {
                            holder.mTvMenuThree.setText(menu.FN);
                        }
                        break;
                    case 3:
                        holder.mRlMenuFour.setVisibility(View.VISIBLE);
                        holder.mRlMenuFour.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mOnItemClickListener.onItemClick(menu);
                            }
                        });
                        if (menu.FIU2 != null) {
                            ImageLoader.get().loadInto(mContext, menu.FIU2, holder.mIvMenuFour);
                        }
                        if (menu.FN != null) {
                            holder.mTvMenuFour.setText(menu.FN);
                        }
                        break;
                }
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // Puts the four default menus into mMenuList when it is empty. This call therefore changes
        // adapter state, and the adapter reports at least one row.
        if (mMenuList.size() == 0) {
            for (int i = 0; i < 4; i++) {
                Menu menu = new Menu();
                menu.FC = defaultMenu[i];
                mMenuList.add(menu);
            }
        }
        // Row count is the menu count divided by four, rounded up. Example: 9 menus give 9/4 = 2
        // with remainder 1, so 3 rows.
        int count = mMenuList.size() / 4;
        return mMenuList.size() % 4 > 0 ? count + 1 : count;
    }

    public void setData(Device selectedDevice) {
        // mSelectedDevice.menu is iterated directly, so the device and its menu list must be
        // non-null. If every entry is filtered out, the list stays empty and the next getItemCount
        // call adds the defaults back.
        this.mSelectedDevice = selectedDevice;
        mMenuList.clear();
        for (Menu menu : mSelectedDevice.menu) {
            //WZFX 和 WZXQ 菜单不在底部菜单进行显示
            if ("WZFX".equalsIgnoreCase(menu.FC) || "WZXQ".equalsIgnoreCase(menu.FC)) {
                continue;
            }
            mMenuList.add(menu);
        }
        // Rebinds all rows so that labels and hidden slots match the new list.
        notifyDataSetChanged();
    }

    /**
     * Holds the container, icon and label of each of the four slots in a row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout mRlMenuOne;
        private final RelativeLayout mRlMenuTwo;
        private final RelativeLayout mRlMenuThree;
        private final RelativeLayout mRlMenuFour;
        private final ImageView mIvMenuOne;
        private final ImageView mIvMenuTwo;
        private final ImageView mIvMenuThree;
        private final ImageView mIvMenuFour;
        private final TextView mTvMenuOne;
        private final TextView mTvMenuTwo;
        private final TextView mTvMenuThree;
        private final TextView mTvMenuFour;

        public ViewHolder(View itemView) {
            super(itemView);
            mRlMenuOne = (RelativeLayout) itemView.findViewById(R.id.rl_menu_one);
            mRlMenuTwo = (RelativeLayout) itemView.findViewById(R.id.rl_menu_two);
            mRlMenuThree = (RelativeLayout) itemView.findViewById(R.id.rl_menu_three);
            mRlMenuFour = (RelativeLayout) itemView.findViewById(R.id.rl_menu_four);
            mIvMenuOne = (ImageView) itemView.findViewById(R.id.iv_menu_one);
            mIvMenuTwo = (ImageView) itemView.findViewById(R.id.iv_menu_two);
            mIvMenuThree = (ImageView) itemView.findViewById(R.id.iv_menu_three);
            mIvMenuFour = (ImageView) itemView.findViewById(R.id.iv_menu_four);
            mTvMenuOne = (TextView) itemView.findViewById(R.id.tv_menu_one);
            mTvMenuTwo = (TextView) itemView.findViewById(R.id.tv_menu_two);
            mTvMenuThree = (TextView) itemView.findViewById(R.id.tv_menu_three);
            mTvMenuFour = (TextView) itemView.findViewById(R.id.tv_menu_four);
        }
    }

    /**
     * Receives the Menu behind a tapped slot.
     */
    public interface OnItemClickListener {
        void onItemClick(Menu menu);
    }
}
