/*
 * Holds the live state of one cricket game on top of the shared GameStats fields: who bats and
 * bowls, the toss and its decision, the game type, the current innings and a CricketStats for each
 * side. Instances move between Android components as Parcelables, with the Parcel constructor and
 * writeToParcel mirroring each other field by field after the superclass part. equals and hashCode
 * cover the same fields, so equal objects hash alike.
 */
package com.melrera.fan360.stats.cricket;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.fan360.GameStats;

import java.util.Objects;

public class CricketGameStats extends GameStats {

    public String battingTeamId;
    public String bowlingTeamId;

    public CricketGameType gameType;

    public String toss;
    public String tossDecision;

    public CricketStats homeTeamStatus;

    public CricketStats awayTeamStatus;

    public CricketEventPeriod currentInnings;

    public CricketGameStats() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, which is not declaration order:
     * toss comes before the two team stats and tossDecision after them, so changing the order on
     * one side alone shifts every later read.
     */
    public CricketGameStats(Parcel in) {
        super(in);
        battingTeamId = in.readString();
        bowlingTeamId = in.readString();
        toss = in.readString();
        // The CricketStats class loader is passed so the nested team stats can be recreated, and a
        // null written by writeParcelable comes back as null.
        homeTeamStatus = in.readParcelable(CricketStats.class.getClassLoader());
        awayTeamStatus = in.readParcelable(CricketStats.class.getClassLoader());
        tossDecision = in.readString();
        currentInnings = (CricketEventPeriod) in.readSerializable();
        gameType = (CricketGameType) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(battingTeamId);
        dest.writeString(bowlingTeamId);
        dest.writeString(toss);
        dest.writeParcelable(homeTeamStatus, flags);
        dest.writeParcelable(awayTeamStatus, flags);
        dest.writeString(tossDecision);
        dest.writeSerializable(currentInnings);
        dest.writeSerializable(gameType);
    }

    public static final Parcelable.Creator<CricketGameStats> CREATOR = new Parcelable.Creator<CricketGameStats>() {
        @Override
        public CricketGameStats createFromParcel(Parcel in) {
            return new CricketGameStats(in);
        }

        @Override
        public CricketGameStats[] newArray(int size) {
            return new CricketGameStats[size];
        }
    };

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (battingTeamId != null ? battingTeamId.hashCode() : 0);
        result = 31 * result + (bowlingTeamId != null ? bowlingTeamId.hashCode() : 0);
        result = 31 * result + (toss != null ? toss.hashCode() : 0);
        result = 31 * result + (homeTeamStatus != null ? homeTeamStatus.hashCode() : 0);
        result = 31 * result + (awayTeamStatus != null ? awayTeamStatus.hashCode() : 0);
        result = 31 * result + (currentInnings != null ? currentInnings.hashCode() : 0);
        result = 31 * result + (gameType != null ? gameType.hashCode() : 0);
        result = 31 * result + (tossDecision != null ? tossDecision.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals this one, and the
        // GameStats fields must match before any cricket field is checked.
        if (o == null || CricketGameStats.class != o.getClass()) return false;
        if (!super.equals(o)) { return false; }

        CricketGameStats that = (CricketGameStats) o;
        // True only when every field matches; strings and team stats go through Objects.equals,
        // where two nulls count as equal, while currentInnings and gameType are compared by
        // reference with !=.
        return !(!Objects.equals(battingTeamId, that.battingTeamId) ||
                !Objects.equals(bowlingTeamId, that.bowlingTeamId) ||
                !Objects.equals(toss, that.toss) ||
                !Objects.equals(homeTeamStatus, that.homeTeamStatus) ||
                !Objects.equals(awayTeamStatus, that.awayTeamStatus) ||
                currentInnings != that.currentInnings ||
                gameType != that.gameType ||
                !Objects.equals(tossDecision, that.tossDecision));
    }
}
