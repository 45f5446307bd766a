/*
 * Lays out a leaderboard in a RecyclerView: a top-10 header at position 0, one row per player in
 * the list, then either nothing more, a "your rank" header plus a row for the signed-in user, or a
 * single row for an anonymous or hidden user. getItemCount and getItemViewType choose that layout
 * from the player list, the Me object and the authentication state, so the two must stay in step.
 * onCreateViewHolder inflates one layout per view type, and onBindViewHolder picks a binder by
 * holder class. List rows reach their data through getPlayer, which shifts positions by one for
 * the header.
 */
package com.pelnenix.bearing.game.widget;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.util.FullName;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.bearing.game.model.LeaderboardPlayer;
import com.pelnenix.bearing.game.model.Me;
import com.pelnenix.view.PersonAvatarPendingImageLayout;
import com.pelnenix.view.StyledMaterialButton;

import java.text.NumberFormat;
import java.util.List;

public class LeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The viewing user; when null, getItemCount adds no rows after the list.
     */
    private Me me;
    /**
     * Players shown as list rows; null and empty both count as having no players, which leaves a
     * single anonymous row.
     */
    private List<LeaderboardPlayer> players;

    // View types used by the leaderboard rows
    private interface ViewType {
        int HEADER_TOP10 = 0;
        int PLAYER = 1;
        int HEADER_YOUR_RANK = 2;
        int PLAYER_CURRENT = 3;
        int PLAYER_ANONYMOUS = 4;
        int PLAYER_DISABLED = 5;
    }


    public LeaderboardAdapter(List<LeaderboardPlayer> players, Me me) {
        this.players = players;
        this.me = me;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ViewType.HEADER_TOP10:
            case ViewType.HEADER_YOUR_RANK:
                return createHeaderHolder(parent);
            case ViewType.PLAYER:
                return createPlayerHolder(parent);
            case ViewType.PLAYER_CURRENT:
                return createCurrentPlayerHolder(parent);
            case ViewType.PLAYER_ANONYMOUS:
                VHAnonymousPlayer holder = createAnonymousPlayerHolder(parent);
                // The login button is shown or hidden once, when the holder is inflated, from the
                // authentication state at that moment; binding leaves it untouched.
                if (AuthenticationHelper.isAuthenticated()) {
                    holder.loginButton.setVisibility(View.GONE);
                } else {
                    holder.loginButton.setVisibility(View.VISIBLE);
                }
                return holder;
            case ViewType.PLAYER_DISABLED:
                return createDisabledPlayerHolder(parent);
            default:
                // Reached only if getItemViewType returns a value outside ViewType.
                throw new RuntimeException("Unable to create view holder - there is no type that matches " + viewType);
        }
    }

    private VHHeader createHeaderHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_leaderboard_header, parent, false);

        return new VHHeader(itemView);
    }

    private VHPlayer createPlayerHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_leaderboard_player, parent, false);

        return new VHPlayer(itemView);
    }

    private VHAnonymousPlayer createAnonymousPlayerHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_leaderboard_anonymous_player, parent, false);

        return new VHAnonymousPlayer(itemView);
    }

    private VHCurrentPlayer createCurrentPlayerHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_leaderboard_current_player, parent, false);

        return new VHCurrentPlayer(itemView);
    }

    private VHDisabledPlayer createDisabledPlayerHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_leaderboard_no_rank_player, parent, false);

        return new VHDisabledPlayer(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHHeader) {
            bindHeaderHolder((VHHeader) holder, position);
        } else if (holder instanceof VHCurrentPlayer) {
            bindCurrentPlayerHolder((VHCurrentPlayer) holder);
        } else if (holder instanceof VHPlayer) {
            bindPlayerHolder((VHPlayer) holder, position);
        } else if (holder instanceof VHAnonymousPlayer || holder instanceof VHDisabledPlayer) {
            bindAnonymousPlayerHolder((VHAnonymousPlayer) holder);
        }
    }

    private void bindHeaderHolder(VHHeader holder, int position) {
        // Position 0 is always the top-10 header; the only other header is the "your rank" one
        // placed after the list.
        if (position == 0) {
            holder.title.setText(ApplicationDelegate.getContext().getResources().getString(R.string.game_leaderboard_top10).toString());
        } else {
            holder.title.setText(ApplicationDelegate.getContext().getResources().getString(R.string.game_leaderboard_your_rank).toString());
        }
    }

    private void bindPlayerHolder(VHPlayer holder, int position) {
        LeaderboardPlayer player = getPlayer(position);

        if (player != null) {
            bindPlayerData(holder, player);


            String playerOid = player.getOid();
            String myOid = (me != null) ? me.getOid() : "";

            // Highlights the viewer's own row inside the list. An empty player oid never matches,
            // and with no Me the comparison is against an empty string, so nothing is highlighted.
            if (AuthenticationHelper.isAuthenticated() && !TextUtils.isEmpty(playerOid) && playerOid.equals(myOid)) {
                // Both branches set a colour because holders are recycled; a grey row reused for
                // another player would otherwise stay grey.
                holder.itemView.setBackgroundColor(ApplicationDelegate.getContext().getResources().getColor(R.color.cc_super_light_grey));
            } else {
                holder.itemView.setBackgroundColor(ApplicationDelegate.getContext().getResources().getColor(R.color.cc_white));
            }
        }
    }

    private void bindAnonymousPlayerHolder(VHAnonymousPlayer holder) {
        // Without Me the avatar and score views are left as they are.
        if (me != null) {
            ImageLoader.loadImage(holder.avatar, me.getAvatarUrl());
            String playerScore = NumberFormat.getInstance().format(me.getScore());
            holder.score.setText(playerScore);
        }
    }

    private void bindCurrentPlayerHolder(VHCurrentPlayer holder) {
        if (me != null) {
            bindPlayerData(holder, me);
        }
    }

    private void bindPlayerData(VHPlayer holder, LeaderboardPlayer player) {
        // A rank of -1 shows as blank text; other ranks are formatted for the default locale, e.g.
        // 1234 becomes "1,234" in an English locale.
        if (player.getRank() == -1) {
            holder.rank.setText("");
        } else {
            String playerRank = NumberFormat.getInstance().format(player.getRank());
            holder.rank.setText(playerRank);
        }

        //Get the initials from the user data.
        String initials = null;
        // Initials need at least two space-separated words: "Ana Lima" splits into ["Ana", "Lima"]
        // and both go to FullName, while "Cher" yields one element, so names[1] throws
        // ArrayIndexOutOfBoundsException, which is caught and leaves initials null. Words after
        // the second are ignored.
        if (!TextUtils.isEmpty(player.getName())) {
            try {
                String[] names = player.getName().split(" ");
                initials = new FullName(names[0], names[1], null, 202).toString();
            } catch (IndexOutOfBoundsException ex) {
                initials = null;
            }
        }

        //Show the avatar image; if it's null, display the initials; otherwise, use the default
        if (!TextUtils.isEmpty(player.getAvatarUrl())) {
            // Precedence is avatar URL, then initials, then the default drawable; each branch sets
            // both the initials view and the image view because a recycled holder may still show
            // either one from its previous player.
            holder.avatarLayout.getInitialsTextView().setVisibility(View.GONE);
            holder.avatarLayout.getImageView().setVisibility(View.VISIBLE);
            ImageLoader.loadImage(holder.avatarLayout.getImageView(), player.getAvatarUrl());
        } else if (!TextUtils.isEmpty(initials)) {
            holder.avatarLayout.getInitialsTextView().setText(initials);
            holder.avatarLayout.getInitialsTextView().setVisibility(View.VISIBLE);
            holder.avatarLayout.getImageView().setVisibility(View.GONE);
        } else {
            holder.avatarLayout.getInitialsTextView().setVisibility(View.GONE);
            holder.avatarLayout.getImageView().setVisibility(View.VISIBLE);
            holder.avatarLayout.getImageView().setImageResource(R.drawable.default_avatar_round_big);
        }

        holder.name.setText(player.getName());
        String playerScore = NumberFormat.getInstance().format(player.getScore());
        holder.score.setText(playerScore);
    }

    /**
     * Maps adapter position to list index: position 1, the first row after the header, reads index
     * 0. Returns null when there is no list.
     */
    private LeaderboardPlayer getPlayer(int position) {
        LeaderboardPlayer player = null;

        //position starts at 1 - so we need to decrement it by 1
        if (players != null && players.size() >= position - 1) {
            player = players.get(position - 1);
        }

        return player;
    }

    @Override
    public int getItemCount() {
        // Rows after the list are added only when there are players, the viewer exists and is
        // outside the top 10. Example: 10 players, signed in and visible gives 13 rows: header 0,
        // players 1 to 10, your-rank header 11, own row 12. Signed out or hidden gives 12, the
        // last one anonymous or disabled.
        if (hasPlayers() && me != null && !me.isInTop10()) {
            if (AuthenticationHelper.isAuthenticated() && me.isVisible()) {
                return players.size() + 3;
            } else {
                return players.size() + 2;
            }
        }

        // With no players there is still one row, which getItemViewType reports as
        // PLAYER_ANONYMOUS; otherwise the header plus the players.
        return hasPlayers() ? players.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (hasPlayers()) {
            if (position == 0) {
                return ViewType.HEADER_TOP10;
            }

            // Positions 1 through players.size() are list rows.
            if (position < players.size() + 1) {
                return ViewType.PLAYER;
            }

            // me is dereferenced only for positions past the list, which getItemCount creates only
            // when me is non-null. A signed-in but hidden viewer gets the disabled row at
            // players.size() + 1.
            if (AuthenticationHelper.isAuthenticated()) { //user is logged in
                if (!me.isVisible()) { // user is not visible in leaderboard
                    return ViewType.PLAYER_DISABLED;
                }

                if (position == players.size() + 1) { //it is the header user rank
                    return ViewType.HEADER_YOUR_RANK;
                }

                if (position == players.size() + 2) { //this is the current player
                    return ViewType.PLAYER_CURRENT;
                }
            }
        }

        // Reached for the row after the list when signed out, and for the only row when there are
        // no players.
        return ViewType.PLAYER_ANONYMOUS;
    }

    private boolean hasPlayers() {
        return players != null && players.size() > 0;
    }


    public static class VHHeader extends RecyclerView.ViewHolder {
        public TextView title;

        public VHHeader(View view) {
            super(view);

            // The header layout's root view is itself the TextView.
            title = (TextView) view;
        }
    }


    public static class VHPlayer extends RecyclerView.ViewHolder {
        public PersonAvatarPendingImageLayout avatarLayout;
        public TextView  rank;
        public TextView  name;
        public TextView  score;

        public VHPlayer(View view) {
            super(view);

            // Views are looked up once per holder; the same ids serve list rows and the
            // current-player row, whose class extends this one.
            avatarLayout = (PersonAvatarPendingImageLayout) view.findViewById(R.id.avatar_layout);
            rank = (TextView) view.findViewById(R.id.rank);
            name = (TextView) view.findViewById(R.id.name);
            score = (TextView) view.findViewById(R.id.score);
        }
    }

    /**
     * A separate class so onCreateViewHolder can give it its own layout and onBindViewHolder can
     * bind it from Me instead of by position.
     */
    public static class VHCurrentPlayer extends VHPlayer {
        //We don't need a secondary implementation here.
        public VHCurrentPlayer(View view) {
            super(view);
        }
    }

    public static class VHAnonymousPlayer extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView score;
        public StyledMaterialButton loginButton;

        public VHAnonymousPlayer(View view) {
            super(view);

            avatar = (ImageView) view.findViewById(R.id.image_view);
            score = (TextView) view.findViewById(R.id.score);
            loginButton = (StyledMaterialButton) view.findViewById(R.id.game_leaderboard_login_button);
        }
    }

    /**
     * Inflated from its own layout but bound exactly like the anonymous row, and its login button
     * is set the same way at creation.
     */
    public static class VHDisabledPlayer extends VHAnonymousPlayer {

        public VHDisabledPlayer(View view) {
            super(view);
        }
    }


}
