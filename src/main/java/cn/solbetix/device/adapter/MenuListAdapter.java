/*
 * Lays menus out four to a row, one RecyclerView row per group of four consecutive entries in the
 * list given to the constructor. getItemCount rounds the list size up to whole rows, and when the
 * list is empty it first fills it with four placeholder Menu objects. onBindViewHolder walks the
 * four indices of its row, showing and wiring a slot for each existing menu and hiding slots that
 * run past the end. A tap on a visible slot passes that slot's Menu to the listener from
 * setOnItemClickListener, which must be set before any tap.
 */
package cn.solbetix.device.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.base.bean.Menu;
import cn.solbetix.base.utils.ImageLoader;
import cn.solbetix.device.R;

import java.util.List;

public class MenuListAdapter extends RecyclerView.Adapter<MenuListAdapter.ViewHolder> {

    private Context mContext;
    private List<Menu> mMenuList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * These four codes go into FC of the placeholder menus that getItemCount creates for an empty
     * list, with entry i going to menu i.
     */
    String[] defaultMenu = new String[]{"WZXQ", "YJWL", "ZZZZ", "GJHF"};

    public MenuListAdapter(Context context, List<Menu> list) {
        this.mContext = context;
        // The list is kept by reference, not copied, so the caller's later changes and the
        // placeholders that getItemCount adds are shared by both sides.
        this.mMenuList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_menu_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (mMenuList.size() == 0) {
            return;
        }
        // Row position covers list indices position*4 through position*4+3, and i % 4 picks the
        // slot. For row 1 of a six-item list, i runs from 4 to 7: items 4 and 5 fill slots one and
        // two, and indices 6 and 7 hide slots three and four.
        for (int i = position * 4; i < position * 4 + 4; i++) {
            if (i > mMenuList.size() - 1) {
                // There is no case 0 because, with the row count rounded up from the size, the
                // first index of every row lies inside the list, so slot one is never hidden.
                // INVISIBLE keeps a hidden slot's space in the layout, and clearing its listener
                // stops taps on it.
                switch (i % 4) {
                    case 1:
                        viewHolder.mRlMenuTwo.setVisibility(View.INVISIBLE);
                        viewHolder.mRlMenuTwo.setOnClickListener(null);
                        break;
                    case 2:
                        viewHolder.mRlMenuThree.setVisibility(View.INVISIBLE);
                        viewHolder.mRlMenuThree.setOnClickListener(null);
                        break;
                    case 3:
                        viewHolder.mRlMenuFour.setVisibility(View.INVISIBLE);
                        viewHolder.mRlMenuFour.setOnClickListener(null);
                        break;
                }
                continue;
            }
            final Menu menu = mMenuList.get(i);
            switch (i % 4) {
                case 0:
                    // Each slot is made visible again on every bind, since a recycled row may have
                    // had it hidden while showing a shorter last row.
                    viewHolder.mRlMenuOne.setVisibility(View.VISIBLE);
                    viewHolder.mRlMenuOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemClickListener.onItemClick(menu);
                        }
                    });
                    // When FIU2 or FN is null, the image or text is left untouched, so a recycled
                    // row keeps what it showed before in that slot.
                    if (menu.FIU2 != null) {
                        ImageLoader.get().loadInto(mContext, menu.FIU2, viewHolder.mIvMenuOne);
                    }
                    if (menu.FN != null) {
                        viewHolder.mTvMenuOne.setText(menu.FN);
                    }
                    break;
                case 1:
                    viewHolder.mRlMenuTwo.setVisibility(View.VISIBLE);
                    viewHolder.mRlMenuTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemClickListener.onItemClick(menu);
                        }
                    });
                    if (menu.FIU2 != null) {
                        ImageLoader.get().loadInto(mContext, menu.FIU2, viewHolder.mIvMenuTwo);
                    }
                    if (menu.FN != null) {
                        viewHolder.mTvMenuTwo.setText(menu.FN);
                    }
                    break;
                case 2:
                    viewHolder.mRlMenuThree.setVisibility(View.VISIBLE);
                    viewHolder.mRlMenuThree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemClickListener.onItemClick(menu);
                        }
                    });
                    if (menu.FIU2 != null) {
                        ImageLoader.get().loadInto(mContext, menu.FIU2, viewHolder.mIvMenuThree);
                    }
                    if (menu.FN != null) {
                        viewHolder.mTvMenuThree.setText(menu.FN);
                    }
                    break;
                case 3:
                    viewHolder.mRlMenuFour.setVisibility(View.VISIBLE);
                    viewHolder.mRlMenuFour.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemClickListener.onItemClick(menu);
                        }
                    });
                    if (menu.FIU2 != null) {
                        ImageLoader.get().loadInto(mContext, menu.FIU2, viewHolder.mIvMenuFour);
                    }
                    if (menu.FN != null) {
                        viewHolder.mTvMenuFour.setText(menu.FN);
                    }
                    break;
            }

        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        int num;
        // This case adds to the shared list. After the first call on an empty list it holds four
        // placeholders, and every later call returns 1 until the list changes.
        if (mMenuList.size() == 0) {
            for (int i = 0; i < 4; i++) {
                Menu menu = new Menu();
                menu.FC = defaultMenu[i];
                mMenuList.add(menu);
            }
        }

        // 每行四个菜单
        if (mMenuList.size() % 4 > 0) {
            // The count rounds up: 6 menus give 6 / 4 + 1 = 2 rows, while 8 menus give exactly 2.
            num = mMenuList.size() / 4 + 1;
        } else {
            num = mMenuList.size() / 4;
        }
        return num;
    }

    /**
     * Holds the container, icon and label of each of the four slots in one row. Each set of fields
     * follows slot order one to four.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {
            super(view);
            mRlMenuOne = (RelativeLayout) view.findViewById(R.id.rl_menu_list_one);
            mRlMenuTwo = (RelativeLayout) view.findViewById(R.id.rl_menu_list_two);
            mRlMenuThree = (RelativeLayout) view.findViewById(R.id.rl_menu_list_three);
            mRlMenuFour = (RelativeLayout) view.findViewById(R.id.rl_menu_list_four);
            mIvMenuOne = (ImageView) view.findViewById(R.id.iv_menu_list_one);
            mIvMenuTwo = (ImageView) view.findViewById(R.id.iv_menu_list_two);
            mIvMenuThree = (ImageView) view.findViewById(R.id.iv_menu_list_three);
            mIvMenuFour = (ImageView) view.findViewById(R.id.iv_menu_list_four);
            mTvMenuOne = (TextView) view.findViewById(R.id.tv_menu_list_one);
            mTvMenuTwo = (TextView) view.findViewById(R.id.tv_menu_list_two);
            mTvMenuThree = (TextView) view.findViewById(R.id.tv_menu_list_three);
            mTvMenuFour = (TextView) view.findViewById(R.id.tv_menu_list_four);
        }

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
    }

    public interface OnItemClickListener {
        void onItemClick(Menu menu);
    }
}
