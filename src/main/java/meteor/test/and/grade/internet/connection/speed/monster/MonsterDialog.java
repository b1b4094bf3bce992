/*
 * Shows a speech-bubble dialog beside the monster mascot inside the host view that MonsterManager
 * supplies. It appears either centred over a plain dimmed overlay, or pointing at an anchor view
 * with a spotlight over that anchor. One lazily built instance inflates its views once.
 * showMessage, showForView and showWithExtensions set the title and message and then call
 * attachAndLayout, which adds the overlay, dialog and monster view to the host and places them
 * after the next layout pass. dismiss clears the text, removes those views and puts the monster
 * view back on its own.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.animation.ViewMoveAnimator;
import meteor.test.and.grade.internet.connection.speed.preferences.Settings;
import meteor.test.and.grade.internet.connection.speed.utils.Logger;
import meteor.test.and.grade.internet.connection.speed.utils.Utils;

public class MonsterDialog {
    private static final String TAG = MonsterDialog.class.getSimpleName();
    /**
     * Used for the centred overlay background and as the outer colour of the anchored spotlight
     * gradient.
     */
    private static final int overlayColor = Color.parseColor("#AA213453");

    private static MonsterDialog instance = null;
    private RelativeLayout dialogView = null;
    private TextView titleView = null;
    private TextView messageView = null;
    private Button primaryButton = null;
    private Button secondaryButton = null;

    private String title = "";
    private String message = "";

    private ImageView monsterImage = null;
    private MonsterManager monsterHost = null;

    private ViewMoveAnimator animator = null;
    private View triangleView = null;
    private RelativeLayout obfuscateView = null;
    private View anchorView = null;
    private View tapTarget = null;

    /**
     * Only STATE_SHOW and STATE_DISMISSED are ever assigned; starting dismissed makes a dismiss()
     * before any show a no-op.
     */
    private int state = STATE_DISMISSED;
    private static final int STATE_SHOW = 0;
    private static final int STATE_DISMISSED = 4;

    private LinearLayout extensionContainer = null;
    /**
     * Extension views added by showWithExtensions, kept so removeExtensionViews can take exactly
     * these out of extensionContainer before the next show.
     */
    private ArrayList<View> extensionViews = new ArrayList<View>();

    private MonsterDialog() {
        monsterHost = MonsterManager.getInstance();

        // If the host is not ready here, every view stays null, and getInstance() makes the
        // instance again once the host is ready.
        if (!monsterHost.isReady()) {
            Logger.logDebug(TAG, "Monster layout not ready yet");
            return;
        }

        // Without a host view nothing is inflated, so getInstance() retries construction on its
        // next call.
        if(monsterHost.getHostView() == null) return;

        LayoutInflater inflater = LayoutInflater.from(Application.getAppContext());
        
        //Load layout
        dialogView = (RelativeLayout) inflater.inflate(R.layout.monster_dialog_simple, null);

        monsterImage = dialogView.findViewById(R.id.ivMonster);
        titleView = dialogView.findViewById(R.id.tvTitle);
        messageView = dialogView.findViewById(R.id.tvMessage);

        triangleView = dialogView.findViewById(R.id.bottomTriangle);
        // Hidden by default; only anchored shows make the triangle visible.
        triangleView.setVisibility(View.GONE);

        //Setup buttons
        primaryButton = dialogView.findViewById(R.id.btPrimary);
        secondaryButton = dialogView.findViewById(R.id.btSecondary);

        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);

        int padding = Utils.dpToPx(Application.getAppContext(), 24);
        dialogView.setPadding(padding, 0, padding, 0);

        // Full-screen layer added below the dialog; being clickable with an empty listener, it
        // consumes taps so views underneath do not react while the dialog is up.
        obfuscateView = new RelativeLayout(Application.getAppContext());
        obfuscateView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        obfuscateView.setClickable(true);
        obfuscateView.setBackgroundColor(ContextCompat.getColor(Application.getAppContext(), R.color.monster_obfuscate_view_color));
        obfuscateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        //Load animator
        animator = new ViewMoveAnimator(Application.getAppContext());
    }

    public static MonsterDialog getInstance() {
        // The instance is rebuilt whenever its dialogView is null, which happens when the
        // constructor ran before the host was ready, so callers should fetch it here each time
        // rather than keep a reference from an early call.
        if (instance == null || instance.dialogView == null) instance = new MonsterDialog();
        return instance;
    }

    public void showMessage(String title, String message) {
        if (!monsterHost.isReady()) {
            Logger.logDebug(TAG, "Monster layout not ready yet");
            return;
        }

        // When the monster is turned off in Settings the call is ignored without logging.
        if (!Settings.getInstance().isMonsterEnabled()) return;

        // Extension views from an earlier showWithExtensions are cleared so a plain message does
        // not carry them.
        removeExtensionViews();

        // An anchor left from an open anchored dialog is dropped, so the message is centred.
        if (anchorView != null) {
            anchorView = null;
            triangleView.setVisibility(View.GONE);
        }

        this.title = title;
        this.message = message;

        attachAndLayout();
    }

    public void showWithExtensions(View view, View[] extensionViews) {
        if (!monsterHost.isReady()) {
            Logger.logSection(TAG, "Monster layout not ready yet");
            return;
        }

        if (view == null) return;

        if (!Settings.getInstance().isMonsterEnabled()) return;

        // triangleView is null when the instance was built before the host was ready, so this
        // check stands for every view inflated in the constructor.
        if (triangleView == null) {
            Logger.logSection(TAG, "View not ready yet, called in show()");
            return;
        }

        removeExtensionViews();

        // With a null array nothing is shown; each non-null entry is added to the layoutExtension
        // container and must not already have a parent, or addView throws.
        if (extensionViews != null) {
            extensionContainer = dialogView.findViewById(R.id.layoutExtension);

            for (int i = 0; i < extensionViews.length; i++) {
                if (extensionViews[i] != null) {
                    this.extensionViews.add(extensionViews[i]);
                    extensionContainer.addView(extensionViews[i]);
                }
            }

            Object tag = view.getTag();

            // The anchor's tag must be a DialogContent carrying title and message; with any other
            // tag the extension views stay in the container but nothing is shown.
            if (tag instanceof DialogContent) {
                triangleView.setVisibility(View.VISIBLE);
                anchorView = view;

                title = ((DialogContent) tag).getTitle();
                message = ((DialogContent) tag).getMessage();

                attachAndLayout();
            }
        }
    }

    private void removeExtensionViews() {
        // The container is checked too, because it is only looked up in showWithExtensions; before
        // that call nothing has been added.
        if (extensionViews != null && extensionContainer != null && !extensionViews.isEmpty()) {
            for (View view : extensionViews)
                extensionContainer.removeView(view);
            extensionViews.clear();
        }
    }

    public void showForView(View view) {
        if (!monsterHost.isReady()) {
            Logger.logSection(TAG, "Monster layout not ready yet");
            return;
        }

        if (view == null) return;

        if (!Settings.getInstance().isMonsterEnabled()) return;

        if (triangleView == null) {
            Logger.logSection(TAG, "View not ready yet, called in show()");
            return;
        }

        removeExtensionViews();

        Object tag = view.getTag();

        // Views without a DialogContent tag are ignored, so only tagged views can anchor the
        // dialog.
        if (tag instanceof DialogContent) {
            triangleView.setVisibility(View.VISIBLE);
            anchorView = view;

            title = ((DialogContent) tag).getTitle();
            message = ((DialogContent) tag).getMessage();

            attachAndLayout();
        }
    }

    private void attachAndLayout() {
        if (!monsterHost.isReady()) {
            Logger.logSection(TAG, "Monster layout not ready yet");
            return;
        }

        if (!Settings.getInstance().isMonsterEnabled()) return;

        if (monsterHost.getHostView() == null) return;

        if (monsterHost.getHostView().getContext() == null) return;

        // A null or empty title or message stops here before the state changes, so isShowing()
        // keeps its old value; since dismiss() empties both, every show needs fresh text.
        if (title == null || title.isEmpty() || message == null || message.isEmpty()) return;

        this.state = STATE_SHOW;

        // Views are removed from any parent first because addView throws when a child already has
        // one; this also lets a show replace one that is already open.
        detachViews();

        titleView.setText(title);
        messageView.setText(message);

        // The order sets drawing order: overlay at the bottom, dialog above it, monster view on
        // top.
        monsterHost.getHostView().addView(obfuscateView);
        monsterHost.getHostView().addView(getDialogView());
        monsterHost.getHostView().addView(monsterHost.getMonsterView());

        // Sizes and positions are zero until the host has laid out the new children, so placement
        // waits for the next global layout; the listener removes itself so it runs once per show.
        monsterHost.getHostView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                monsterHost.getHostView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int height = monsterHost.getHostView().getMeasuredHeight();

                if (anchorView != null) {
                    // Spotlight background whose gradient is built from the anchor geometry in
                    // createBackgroundDrawable.
                    obfuscateView.setBackground(createBackgroundDrawable());

                    // Transparent view over the anchor that forwards taps to it and closes the dialog
                    tapTarget = new View(Application.getAppContext());
                    tapTarget.setLayoutParams(new LinearLayout.LayoutParams(anchorView.getWidth(), anchorView.getHeight()));
                    tapTarget.setBackgroundColor(Color.TRANSPARENT);
                    tapTarget.setX(anchorView.getX());
                    // The host's getOffsetY is added to the anchor's Y here, in the dialog's Y and
                    // in the gradient centre, so all three line up.
                    tapTarget.setY(anchorView.getY() + monsterHost.getOffsetY());
                    tapTarget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (anchorView != null)
                                anchorView.performClick();
                            dismiss();
                        }
                    });
                    monsterHost.getHostView().addView(tapTarget);

                    // Puts the dialog's bottom edge above the anchor, overlapping by half the
                    // triangle height: anchor Y 800, offset 50, dialog height 300 and triangle 20
                    // give 800 - 300 + 50 + 10 = 560.
                    getDialogView().setY(anchorView.getY() - getDialogView().getHeight() + monsterHost.getOffsetY() + triangleView.getHeight() / 2);
                    // Starts the triangle at the dialog's inner right edge, 10dp in from the right
                    // padding, before the animator moves it to sit under the anchor's horizontal
                    // centre at its current Y.
                    triangleView.setX(getDialogView().getWidth() + getDialogView().getX() - getDialogView().getPaddingRight() - triangleView.getWidth() - Utils.dpToPx(monsterHost.getHostView().getContext(), 10));

                    animator.moveTo(triangleView, anchorView.getX() + anchorView.getWidth()/2 - triangleView.getWidth()/2, triangleView.getY(), 0, 200);
                } else {
                    // Centres the dialog vertically with integer maths: host 1600 and dialog 400
                    // give 800 - 200 = 600.
                    getDialogView().setY(height / 2 - dialogView.getHeight() / 2);
                    obfuscateView.setBackgroundColor(overlayColor);
                }

                // Reports the monster image's size and host position to MonsterManager after
                // placement, since the position depends on the dialog's final Y.
                monsterHost.setTipGeometry(getTipWidth(), getTipPosition());
            }
        });
    }

    /**
     * Detaches a view from whatever ViewGroup holds it; null views and views without a parent are
     * left as they are.
     */
    private void removeFromParent(View view) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
    }

    private PaintDrawable createBackgroundDrawable() {
        PaintDrawable paintDrawable = new PaintDrawable();
        paintDrawable.setShape(new RectShape());
        paintDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // The gradient is centred on the anchor in host coordinates and runs from
                // transparent at the centre to overlayColor, clamped beyond the radius, which
                // leaves a clear spot over the anchor. The radius is half the anchor width when
                // the anchor is as wide as the drawable, otherwise twice its width: a 100px anchor
                // in a 1080px overlay gets a 200px radius.
                return new RadialGradient(anchorView.getX() + anchorView.getWidth() / 2, anchorView.getY() + monsterHost.getOffsetY() + anchorView.getHeight() / 2, anchorView.getWidth() == width ? anchorView.getWidth() / 2.0f : anchorView.getWidth() * 2, 0, overlayColor, Shader.TileMode.CLAMP);
            }
        });
        return paintDrawable;
    }

    /**
     * Also called before each show, so the tapTarget from a previous anchored show is removed as
     * well.
     */
    public void detachViews() {
        removeFromParent(obfuscateView);
        removeFromParent(getDialogView());
        removeFromParent(monsterHost.getMonsterView());
        removeFromParent(tapTarget);
    }

    public void dismiss() {
        if (!monsterHost.isReady()) {
            Logger.logSection(TAG, "Monster layout not ready yet");
            return;
        }

        // Repeated dismiss calls return here, so onDialogDismissed runs once per shown dialog.
        if (state == STATE_DISMISSED) return;

        state = STATE_DISMISSED;

        // With the text cleared, attachAndLayout refuses to show again until a show method sets
        // new text.
        title = "";
        message = "";

        hideButton(primaryButton);
        hideButton(secondaryButton);

        detachViews();

        if (anchorView != null) {
            anchorView = null;
            triangleView.setVisibility(View.GONE);
        }

        // detachViews took the monster view out together with the dialog; it is added back alone
        // so the monster stays in the host after the bubble closes.
        monsterHost.getHostView().addView(monsterHost.getMonsterView());
        monsterHost.onDialogDismissed();
    }

    public void setPrimaryButton(String title, View.OnClickListener onClick) {
        if (!monsterHost.isReady()) {
            Logger.logSection(TAG, "Monster layout not ready yet");
            return;
        }
        setButton(primaryButton, title, onClick);
    }

    /**
     * A null or empty label leaves the button as it was; a null listener is replaced by one that
     * only dismisses, so a labelled button without an action closes the dialog.
     */
    private void setButton(Button button, String title, View.OnClickListener onClick) {
        if (title == null || title.isEmpty()) return;

        if (button == null) {
            Logger.logSection(TAG, "View not ready yet, called in setButton()");
            return;
        }

        button.setVisibility(View.VISIBLE);
        button.setText(title);
        button.setOnClickListener(onClick);
        if (onClick == null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    private void hideButton(Button button) {
        // Clearing the listener drops the caller's callback between shows.
        button.setVisibility(View.GONE);
        button.setOnClickListener(null);
    }

    private View getDialogView() {
        return dialogView;
    }

    private PointF getTipPosition() {
        if (monsterImage == null || dialogView == null) return null;

        // Monster image position in the host's coordinates, found by adding the image's position
        // inside the dialog to the dialog's own position and left padding; null when the views
        // were never inflated.
        return new PointF(monsterImage.getX() + dialogView.getX() + dialogView.getPaddingLeft(), monsterImage.getY() + dialogView.getY());
    }

    private float getTipWidth() {
        if (monsterImage == null) return 0;

        return monsterImage.getWidth();
    }

    /**
     * True from a successful attachAndLayout until dismiss(), even before the layout listener has
     * placed the views.
     */
    public boolean isShowing() {
        return state == STATE_SHOW;
    }
}
