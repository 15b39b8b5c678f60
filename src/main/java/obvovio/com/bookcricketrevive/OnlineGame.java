/*
 * Runs online matchmaking for the signed-in user. It publishes the user under "online" and
 * "receiver" and writes a free room flag under "rooms". It then loops in 4-second rounds, where a
 * random draw either keeps the user listed as a receiver or makes it a selector that picks a
 * random listed user and claims that user's room in a transaction. A claimed owner learns of the
 * claim through its room-flag listener and starts once "player2" appears. The selector first
 * checks both users' "playing" and "online" entries, marks both as playing and starts. Both sides
 * pass the room owner as player1 and the selector as player2, and removing the presence node in
 * startGame ends the loop.
 */
package obvovio.com.bookcricketrevive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Random;

public class OnlineGame extends AppCompatActivity {

    private FirebaseDatabase database;
    private DatabaseReference onlineUsers;
    private DatabaseReference playingRooms;
    private DatabaseReference Rooms;
    private DatabaseReference receiver;
    private Handler handler;
    private FirebaseAuth mAuth;
    private String uEmail;
    private FirebaseUser user;
    /**
     * Set by select_oppopnent and read by EnterRoom, check_opp_playing and check_flag; each new
     * selection overwrites it, so those steps act on whichever user was picked last.
     */
    private String opponent;
    ArrayList<String> OnlineList;
    /**
     * 1 while matchmaking runs; it becomes 0 when the presence node is gone or the activity is
     * destroyed, and setReceiver checks it both when scheduling and when its delayed round fires.
     */
    private int online=1;
    TextView tv_list;
    Button remove;
    Button refresh;
    private GoogleApiClient apiClient;
    private ValueEventListener room_listener, online_listener;
    String list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_game);

        remove = (Button) findViewById(R.id.btn_remove);
        refresh = (Button) findViewById(R.id.btn_Refresh);
        tv_list = (TextView) findViewById(R.id.tv_online);

        database = FirebaseDatabase.getInstance();
        mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();

        onlineUsers = database.getReference("online");
        Rooms = database.getReference("rooms");
        playingRooms = database.getReference("playing");
        receiver = database.getReference("receiver");
        uEmail = user.getEmail().replace('.', '@');

        // Presence, receiver listing and room flag are written before any listener is attached;
        // the room flag "0" marks the room as free for a selector to claim.
        onlineUsers.child(uEmail).setValue("1");
        receiver.child(uEmail).setValue("1");
        Rooms.child(uEmail).child(uEmail).setValue("0");

        setReceiver();

        OnlineList = new ArrayList<>();

        // Fires first with the "0" just written, which takes the else branch and starts a
        // selection at once, alongside the timed rounds from setReceiver. Later it fires when a
        // selector's transaction sets the flag to "1".
        room_listener = Rooms.child(uEmail).child(uEmail).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                   if(Integer.valueOf(dataSnapshot.getValue(String.class))==1) {
                       // The selector writes "player2" after the flag, so this waits for it;
                       // removing itself on the first value keeps startGame from running twice.
                       // The owner goes in as player1, the same order check_flag uses on the
                       // selector's device.
                       Rooms.child(uEmail).child("player2").addValueEventListener(new ValueEventListener() {
                           @Override
                           public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                               if (dataSnapshot.exists()) {
                                   String player2 = dataSnapshot.getValue(String.class);
                                   Rooms.child(uEmail).child("player2").removeEventListener(this);
                                   startGame(uEmail, player2);
                               }
                           }

                           @Override
                           public void onCancelled(@NonNull DatabaseError databaseError) {

                           }
                       });
                   }
                   else
                   {
                       select_oppopnent();
                   }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // online drops to 0 only once the presence node disappears, which startGame causes.
        // setReceiver and its delayed round check it, so this ends the role loop.
        online_listener = onlineUsers.child(uEmail).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    online=0;
                    onlineUsers.child(uEmail).removeEventListener(this);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Runs a selection immediately, outside the 4-second rounds, so it can overlap a round
        // still pending.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                select_oppopnent();

            }
        });
    }

    /**
     * Each call draws the role now but acts 4000 ms later. With rand 1 the user is relisted and
     * another round is scheduled. With rand 0 the listing is removed and a selection runs, whose
     * fallback paths call back here, so the loop continues until online is no longer 1.
     */
    private void setReceiver() {

        if(online==1) {

            final int rand = new Random().nextInt(2);
            // One round waits at a time: a new one replaces the one still pending.
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (online != 1)
                        return;
                    if (rand == 1) {
                        // Rewriting "1" restores the listing if an earlier selector round removed
                        // it.
                        receiver.child(uEmail).setValue("1");
                        tv_list.setText("receiver");
                        setReceiver();
                    } else {
                        // Read once, so a later receiver round can list this user again.
                        receiver.child(uEmail).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    receiver.child(uEmail).removeValue();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                        tv_list.setText("selector");
                        // The removal of the own listing is asynchronous, so this selection may
                        // still see this user's key; the self check in select_oppopnent covers
                        // that.
                        select_oppopnent();
                    }
                }
            }, 4000);

        }

    }

    private void select_oppopnent() {


        receiver.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The list is rebuilt from scratch once read, so it holds exactly the keys
                // currently under "receiver", and the opponent is picked from it here.
                OnlineList.clear();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    String key = ds.getKey();
                    OnlineList.add(key);
                }

                if (OnlineList.size() > 0) {

                    // For example, with keys [a, b, me], nextInt(3) may return 2 and pick this
                    // user, which leads to another round instead of a claim.
                    opponent = OnlineList.get(new Random().nextInt(OnlineList.size()));

                    if (opponent.equalsIgnoreCase(uEmail)) {
                        setReceiver();

                    } else {
                        EnterRoom();

                    }

                } else {
                    tv_list.setText("Waiting for players");
                    setReceiver();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }

    /**
     * Claim the opponent's room only if its flag is not already "1", in a transaction, so that of
     * two players claiming at once only one gets it. The flag write wakes the owner's listener in
     * onCreate, which then waits for player2 to appear. A missing or taken room returns to the
     * role loop.
     */
    private void EnterRoom() {
        Rooms.child(opponent).child(opponent).runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                // null: no room, or its value not read yet; the database then retries with it.
                if (mutableData.getValue(String.class) == null)
                    return Transaction.success(mutableData);
                // A free room holds "0", so "0" becomes "1" and commits; a room already at "1"
                // aborts, and onComplete then sees committed as false.
                if (Integer.valueOf(mutableData.getValue(String.class))!= 1) {
                    mutableData.setValue("1");
                    return Transaction.success(mutableData);
                }
                return Transaction.abort();
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // When the room does not exist, the success returned for null commits nothing.
                // committed is then true but the snapshot is missing, so exists() is what keeps a
                // nonexistent room from being claimed.
                if (committed && dataSnapshot.exists()) {
                    Rooms.child(opponent).child(uEmail).setValue("1");
                    Rooms.child(opponent).child("player1").setValue(opponent);
                    // Writing player2 last is what the owner's inner listener waits for; it then
                    // starts the game on the owner's device.
                    Rooms.child(opponent).child("player2").setValue(uEmail);
                    check_is_playing();
                }
                else
                {setReceiver(); }
            }
        });

    }

    /**
     * A "playing" entry for this user means a game is already marked, so the claim is dropped and
     * another round begins; otherwise the opponent is checked next.
     */
    private void check_is_playing() {

        playingRooms.child(uEmail).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(!dataSnapshot.exists()) {
                    check_opp_playing();
                }
                else
                {
                    setReceiver();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        }

    private void check_opp_playing() {

        playingRooms.child(opponent).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(!dataSnapshot.exists()) {
                    check_flag();
                }
                else {
                    setReceiver();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Both presence nodes must still exist, since startGame removes a user's node on leaving
     * matchmaking. Marking both users as playing makes later check_is_playing and
     * check_opp_playing calls by other selectors fall back to setReceiver.
     */
    private void check_flag() {

            onlineUsers.child(uEmail).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        onlineUsers.child(opponent).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    playingRooms.child(uEmail).setValue("1");
                                    playingRooms.child(opponent).setValue("1");
                                    // The opponent, as room owner, is player1 and this user
                                    // player2, the same order the owner passes from its player2
                                    // listener, so both devices hand over the same names.
                                    startGame(opponent, uEmail);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

    private void startGame(String player1, String player2) {

        // Removing presence triggers online_listener, which sets online to 0 and stops the round
        // loop; detaching room_listener keeps a later flag change from starting another selection.
        onlineUsers.child(uEmail).removeValue();
        Rooms.child(uEmail).child(uEmail).removeEventListener(room_listener);

        Intent intent=new Intent(this,OnlineSessionDetails.class);
        intent.putExtra("player1",player1);
        intent.putExtra("player2",player2);
        startActivity(intent);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With online at 0, any round still posted on the handler returns at its check instead of
        // acting.
        online = 0;
        Rooms.child(uEmail).child(uEmail).removeEventListener(room_listener);
        onlineUsers.child(uEmail).removeEventListener(online_listener);
    }
    }
