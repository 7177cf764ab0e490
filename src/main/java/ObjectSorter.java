/*----------------------------------------------------------------------------*/
/** Clase utilizada para ordenar elementos. */
public final class ObjectSorter
    implements ValueComparer
{
    /**
     * Shared comparator, used by sort, that orders values by their toString text.
     */
    private final static ValueComparer defaultComparator = new ObjectSorter();

    private ObjectSorter() {}

    public int compare( Object o1, Object o2 )
    {
        // Case-sensitive ordering by toString; a null element throws.
        return o1.toString().compareTo( o2.toString() );
    }

    public final static void sort( Object[] values )
    {
        sortUsing( values, defaultComparator );
    }

    public static void sortWith( Object[] values, ValueComparer comparator )
    {
       int d,i,j;
       // Shell sort with gaps 3 and then 1 (3 >> 1); the final gap-1 pass is a plain insertion
       // sort that leaves the array fully ordered. Equal elements may change order.
       for( d = 3; ; d>>=1 )
       {
          for( i=0; i<values.length; i++ )
          {
             j = i;
             Object t = values[ i ];
             while ( j>=d && comparator.compare( values[ j-d ], t ) > 0 ) { values[ j ] = values[ j-d ]; j -= d; }
             values[ j ] = t;
          }
          if( d == 1 ) break;
       }
    }

    /** Sorts an array of objects in place.
      * @param values An array with the objects to sort.
      * @param comparator A comparator used to compare objects.
     */
    public static void sortUsing(Object[] values,ValueComparer comparator)
    {
		sortWith( values, comparator );
    }

}
