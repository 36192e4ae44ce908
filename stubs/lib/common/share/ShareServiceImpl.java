// Stand-in for the share module (WeChat/QQ SDKs, which can't be had here): a dialog of the four
// share choices reporting the one chosen; sends go nowhere, copy link uses the clipboard.
package lib.common.share;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.lanlatra.bean2.SharePlatform;
import com.lanlatra.video.modules_player.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import lib.common.share.api.ShareService;

public final class ShareServiceImpl implements ShareService {
    @Override
    public void shareWeChat(Context context, String text) {
    }

    @Override
    public void shareQQ(Context context, String text) {
    }

    @Override
    public void shareMore(Context context, String text, String password) {
    }

    @Override
    public void copyLink(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
    }

    @Override
    public void showShareDialog(Context context, Function1<? super SharePlatform, Unit> onShareClick) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_share);
        View.OnClickListener listener = v -> {
            dialog.dismiss();
            onShareClick.invoke(new SharePlatform(v.getId()));
        };
        for (int id : new int[]{R.id.tv_share_wx, R.id.tv_share_qq, R.id.tv_share_more, R.id.tv_share_copy_link}) {
            dialog.findViewById(id).setOnClickListener(listener);
        }
        dialog.show();
    }
}
