/*
 * Lists the playback kinds; STREAM is the only one, so its ordinal is 0.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

/**
 * How tracks are played. The intents send the ordinal, so STREAM stays first.
 */
public enum PlayerType {
	STREAM
}
