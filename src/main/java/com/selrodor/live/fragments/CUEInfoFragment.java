/*
 * Fills an info page from CUEData. onCreateView binds the labels, footer fields and button and
 * sets their click handlers. Each onCUEDataUpdate writes every field from the data or, through
 * ArrayUtils.orDefault, from its string resource. The e-mail handler sends to whatever text the
 * label shows, and the button opens mLinkUrl with an ACTION_VIEW intent, so both use the values of
 * the latest update at click time.
 */
package com.selrodor.live.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.selrodor.live.LayoutIds;
import com.selrodor.live.StringResources;
import com.selrodor.live.ViewIds;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.utils.ArrayUtils;
import com.selrodor.live.utils.helpers.CueHelper;

@Keep
public class CUEInfoFragment extends CueDataFragment {

  //Labels
    private TextView mTitleLabel;
    private TextView mSubtitleLabel;
    private TextView mBodyText;
    private TextView mEmailLabel;
    private TextView mFomoLabel;
    private TextView mFomoButton;
    /**
     * Not filled from data; the only thing done to it is setting a movement method, so that links
     * in its layout text can be tapped.
     */
    private TextView mDisclaimerLabel;

    private TextView mFooterTitleLeft;
    private TextView mFooterTitleCenter;
    private TextView mFooterTitleRight;

    private TextView mFooterBodyLeft;
    private TextView mFooterBodyCenter;
    private TextView mFooterBodyRight;

    /**
     * Link opened by mFomoButton; each update sets it, and onCreateView fills it from resources
     * when it is still empty.
     */
    private String mLinkUrl;

  @Keep
  public static CUEInfoFragment newInstance() {
    return new CUEInfoFragment();
  }

  @Override
  protected int getTitle() {
      return StringResources.fragment_title_info;
  }

  @Override
  protected void onCUEDataUpdate(CUEData data) {
        // Resource fallbacks are read again on every update, one for each field written below.
        final String kTITLE = getString(StringResources.kTITLE_INITIAL_VALUE);
        final String kSUBTITLE = getString(StringResources.kSUBTITLE_INITIAL_VALUE);
        final String kBODY = getString(StringResources.kBODY_INITIAL_VALUE);
        final String kEMAIL = getString(StringResources.cue_support_email);
        final String kFOMO = getString(StringResources.kFOMO_INITIAL_VALUE);
        final String kFOMOBUTTON = getString(StringResources.kFOMOBUTTON_INITIAL_VALUE);
        final String kFOOTERTITLELEFT = getString(StringResources.kFOOTERTITLELEFT_INITIAL_VALUE);
        final String kFOOTERTITLECENTER = getString(StringResources.kFOOTERTITLECENTER_INITIAL_VALUE);
        final String kFOOTERTITLERIGHT = getString(StringResources.kFOOTERTITLERIGHT_INITIAL_VALUE);
        final String kFOOTERBODYLEFT = getString(StringResources.kFOOTERBODYLEFT_INITIAL_VALUE);
        final String kFOOTERBODYCENTER = getString(StringResources.kFOOTERBODYCENTER_INITIAL_VALUE);
        final String kFOOTERBODYRIGHT = getString(StringResources.kFOOTERBODYRIGHT_INITIAL_VALUE);
        final String kLINKURL =  getString(StringResources.kLINKURL_INITIAL_VALUE);


        mTitleLabel.setText(ArrayUtils.orDefault(data.getTitle(), kTITLE));
        mSubtitleLabel.setText(ArrayUtils.orDefault(data.getSubtitle(), kSUBTITLE));
        mBodyText.setText(ArrayUtils.orDefault(data.getBody(), kBODY));
        // The click handler reads this text back later, so the address shown is the address used.
        mEmailLabel.setText(ArrayUtils.orDefault(data.getEmail(), kEMAIL));
      mFomoLabel.setText(ArrayUtils.orDefault(data.getFomo(), kFOMO));
      mFomoButton.setText(ArrayUtils.orDefault(data.getFomoButton(), kFOMOBUTTON));

      mFooterTitleLeft.setText(ArrayUtils.orDefault(data.getFooterLeftTitle(), kFOOTERTITLELEFT));
      mFooterTitleCenter.setText(ArrayUtils.orDefault(data.getFooterCenterTitle(), kFOOTERTITLECENTER));
      mFooterTitleRight.setText(ArrayUtils.orDefault(data.getFooterRightTitle(), kFOOTERTITLERIGHT));

      mFooterBodyLeft.setText(ArrayUtils.orDefault(data.getFooterLeftBody(), kFOOTERBODYLEFT));
      mFooterBodyCenter.setText(ArrayUtils.orDefault(data.getFooterCenterBody(), kFOOTERBODYCENTER));
      mFooterBodyRight.setText(ArrayUtils.orDefault(data.getFooterRightBody(), kFOOTERBODYRIGHT));

      // Only stored here; the button reads it when tapped.
      mLinkUrl =  ArrayUtils.orDefault(data.getLinkUrl(), kLINKURL);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(LayoutIds.cue_fragment_info, container, false);
    //Labels
    mTitleLabel = v.findViewById(ViewIds.cueinfo_titleTV);
      mSubtitleLabel = v.findViewById(ViewIds.cueinfo_subtitleTV);
    mBodyText = v.findViewById(ViewIds.cueinfo_bodyTV);
    mEmailLabel = v.findViewById(ViewIds.cueinfo_emailButton);
      mFomoLabel = v.findViewById(ViewIds.cueinfo_fomoTV);
      mFomoButton = v.findViewById(ViewIds.cueinfo_fomoButton);
      mDisclaimerLabel = v.findViewById(ViewIds.cueinfo_disclaimerTV);

      mFooterTitleLeft = v.findViewById(ViewIds.cueinfo_footerTitleLeftTV);
      mFooterTitleCenter = v.findViewById(ViewIds.cueinfo_footerTitleCenterTV);
      mFooterTitleRight = v.findViewById(ViewIds.cueinfo_footerTitleRightTV);

      mFooterBodyLeft = v.findViewById(ViewIds.cueinfo_footerBodyLeftTV);
      mFooterBodyCenter = v.findViewById(ViewIds.cueinfo_footerBodyCenterTV);
      mFooterBodyRight = v.findViewById(ViewIds.cueinfo_footerBodyRightTV);

      // LinkMovementMethod makes clickable spans in the disclaimer text react to taps.
      mDisclaimerLabel.setMovementMethod(LinkMovementMethod.getInstance());

      mEmailLabel.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // Reads the label at click time, so it follows the latest update.
              CueHelper.sendEmail(requireContext(), mEmailLabel.getText().toString());
          }
      });
      mFomoButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              //intent to open the link url
              Uri uri = Uri.parse(mLinkUrl);

              Intent goToUrl = new Intent(Intent.ACTION_VIEW, uri);
              startActivity(goToUrl);
          }
      });

      // TextUtils.isEmpty is true for null as well as "", so this fills the link on the first view
      // creation but keeps a URL set by an earlier update.
      if(TextUtils.isEmpty(mLinkUrl))
          mLinkUrl = getString(StringResources.kLINKURL_INITIAL_VALUE);
      return v;
  }
}
