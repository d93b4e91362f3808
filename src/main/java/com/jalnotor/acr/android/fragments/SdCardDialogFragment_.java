/*
 * Binds SdCardDialogFragment to fragment_sd_card_dialog. onCreate installs this fragment's own
 * view notifier while init_ registers it and injects the OttoBus_ singleton into bus;
 * onViewCreated fires that notifier, so onViewChanged finds the title and path field, hooks the
 * validate and import buttons to onValidateClick and displayImportDialog, then calls afterViews.
 * onDestroyView clears the view fields, and SdCardPathRetrievedEvent deliveries pass through an
 * overriding subscriber to the superclass handler.
 */
package com.jalnotor.acr.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.events.OttoBus_;
import com.jalnotor.acr.android.events.SdCardPathRetrievedEvent;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SdCardDialogFragment_
    extends SdCardDialogFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making onViewChangedNotifier_ current during init_ ties the listener registration to
        // this fragment; restoring the previous notifier afterwards leaves other fragments' wiring
        // untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no root yet, or after the view is destroyed, every lookup yields null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own root; only when it returns null is
        // fragment_sd_card_dialog inflated, unattached, for the fragment manager to place.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_sd_card_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the view fields after destroy stops the fragment holding a dead view tree;
        // onViewChanged rebinds them when a new view is made.
        contentView_ = null;
        dialogTitle = null;
        sdCardPathEdit = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The bus is the process-wide OttoBus_, so this dialog shares it with every other user.
        bus = OttoBus_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        dialogTitle = ((TextView) hasViews.internalFindViewById(R.id.dialogTitle));
        sdCardPathEdit = ((EditText) hasViews.internalFindViewById(R.id.sdCardPathEdit));
        View validateButton = hasViews.internalFindViewById(R.id.validateButton);
        View importButton = hasViews.internalFindViewById(R.id.importButton);
        // Each button gets a handler only when the layout has it, so a layout without one skips
        // its listener instead of throwing.
        if (validateButton!= null) {
            validateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SdCardDialogFragment_.this.onValidateClick();
                }

            }
            );
        }
        if (importButton!= null) {
            importButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SdCardDialogFragment_.this.displayImportDialog();
                }

            }
            );
        }
        // afterViews runs only after both fields and both click handlers are set.
        afterViews();
    }

    /**
     * Otto only finds the subscribers a class declares itself, so the subscriber is declared
     * again here.
     */
    @Subscribe
    @Override
    public void onSdCardRetrievedEvent(SdCardPathRetrievedEvent event) {
        // Only delegates, so the superclass handler holds all the event logic.
        super.onSdCardRetrievedEvent(event);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SdCardDialogFragment>
    {

        @Override
        public SdCardDialogFragment build() {
            // The builder returns this subclass with the arguments set, so the view and bus wiring
            // happens.
            SdCardDialogFragment_ fragment_ = new SdCardDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
