package com.draleza.tablet.Interfaces;

/**
 * Interface used to control player functions (play, pause) from other views.
 */
public interface PodcastPlayerControlsInterface
{
    void togglePlay();

    void setPlay(boolean play);

    void setIsLaw(boolean isLaw);
}
