/**
 * Dieses Basis Objekt zählt bis zu einem Grenzwert hoch
 */
public class Counter{
/**
 * A public static flag that nothing in this class reads.
 */
public static boolean enabled = true;

public Counter(int aLimit){
    this.limit = aLimit;
    finished = false;
}

public final void increment(){
    // Sets finished back to false, so a finished counter can be made active again by one
    // increment.
    count++;
    finished = false;
    System.out.println(count);
}

public final void finish(){
    this.finished = true;
}

public final boolean isFinished(){
    return this.finished;
}

public final boolean isAtLimit(){
    // Counting is not capped; count can go past the limit.
    return (this.count >= this.limit) ? true : false;
}

public int count;

/** Grenzwert */

int limit;

/** Finish Wert*/
boolean finished;


}
