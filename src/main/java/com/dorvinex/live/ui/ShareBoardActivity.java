package com.dorvinex.live.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvinex.common.views.BaseBoardView;
import com.dorvinex.live.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Shows a finished game's final board from a game-result notification (extras "share_board_vo",
 * "share_text", "notifid") and shares it as an image with the text through the share chooser.
 */
public class ShareBoardActivity extends AppCompatActivity {

    /**
     * The board to share: the position, its orientation, the last move's squares in board view
     * coordinates ({-1, -1} for none), the board colour, the players (white, black) with their
     * clocks, federations and ratings, the result and the square highlight type.
     */
    public static class ShareBoardVO implements Serializable {
        public final String fen;
        public final boolean flipped;
        public final int[] from;
        public final int[] to;
        public final int color;
        public final String[] names;
        public final String result;
        public final String[] clocks;
        public final String[] feds;
        public final String[] elos;
        public final int highlight;

        public ShareBoardVO(String fen, boolean flipped, int[] from, int[] to, int color, String[] names,
                            String result, String[] clocks, String[] feds, String[] elos, int highlight) {
            this.fen = fen;
            this.flipped = flipped;
            this.from = from;
            this.to = to;
            this.color = color;
            this.names = names;
            this.result = result;
            this.clocks = clocks;
            this.feds = feds;
            this.elos = elos;
            this.highlight = highlight;
        }
    }

    private View shareView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_board);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(getIntent().getIntExtra("notifid", 0));
        ShareBoardVO vo = (ShareBoardVO) getIntent().getSerializableExtra("share_board_vo");
        shareView = findViewById(R.id.parentBoardLayout);
        if (vo != null) {
            BaseBoardView boardView = (BaseBoardView) findViewById(R.id.boardView);
            boardView.setColor(vo.color);
            boardView.setSquareHighlightType(vo.highlight);
            boardView.showPosition(vo.flipped, null, vo.fen);
            boardView.setHighlights(vo.from[0], vo.from[1], vo.to[0], vo.to[1]);
            ((TextView) findViewById(R.id.tvWhite)).setText(player(vo, 0));
            ((TextView) findViewById(R.id.tvBlack)).setText(player(vo, 1));
            ((TextView) findViewById(R.id.tvResult)).setText(vo.result);
        }
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    /** Name, then rating and federation when known, e.g. "Carlsen 2830 NOR". */
    private static String player(ShareBoardVO vo, int side) {
        StringBuilder sb = new StringBuilder(TextUtils.isEmpty(vo.names[side]) ? "?" : vo.names[side]);
        if (!TextUtils.isEmpty(vo.elos[side])) {
            sb.append(' ').append(vo.elos[side]);
        }
        if (!TextUtils.isEmpty(vo.feds[side])) {
            sb.append(' ').append(vo.feds[side]);
        }
        return sb.toString();
    }

    private void share() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, shareView.getWidth()), Math.max(1, shareView.getHeight()),
                Bitmap.Config.ARGB_8888);
        shareView.draw(new Canvas(bitmap));
        File dir = new File(getCacheDir(), "shared");
        File file = new File(dir, "board.png");
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(this, R.string.msg_share_board_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".shareboard", file);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("share_text"));
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.share)));
    }
}
