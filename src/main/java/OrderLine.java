/**
 * Holds one order line. It parses text quantity, price and discount percent, accepting commas as
 * decimal points, then computes net as quantity × price × (1 − discount/100) and gross as net ×
 * 1.21. An empty discount gives a factor of 1. For example, "2", "10,50" and "10" give net 18.9
 * and gross 22.869. describe returns the quantity with no decimals and the name, looking the name
 * up in cMAIN.products by code when it is null.
 */
public class OrderLine
{
	public String code;
	public String name;
	public float price;
	public float discountFactor = 1;
	public String unitCode;
	public String taxCode;
	public float
		netTotal,
		grossTotal;
	public float quantity;

	public OrderLine()
	{
	}

	public OrderLine( String code, String name, String price, String quantity, String discount, String unitCode, String taxCode )
	{
		set( code, name, price, quantity, discount, unitCode, taxCode );
	}

	public void recalculate()
	{
		try
		{
			// factor applied to the net total to get the gross total
			float rate = Float.parseFloat( "1.21" );
			netTotal = quantity * price;
			netTotal *= discountFactor;
			grossTotal = netTotal * rate;
		}	
		catch ( Exception e )
		{
			System.out.println( "Error de Recalculo: " + e );
		}
	}

	public void set( String code, String name, String price, String quantity, String discount, String unitCode, String taxCode )
	{
		this.code = code;
		this.name = name;
		this.quantity = Float.parseFloat( quantity.replace( ',', '.' ) );
		this.price = Float.parseFloat( price.replace( ',', '.' ) );
		discountFactor = 1 - Float.parseFloat( "0" + discount ) / 100;
		this.unitCode = unitCode.toUpperCase();
		this.taxCode = taxCode.toUpperCase();
		recalculate();
	}

	public String describe()
	{
		if ( name == null )
		{
			if ( cMAIN.products.findByKey( code ) )
				name = cMAIN.products.getValue( 1 ).toString();
		}
		return new StringBuffer().append( "" )
			.append( cMAIN.formatNumber( quantity, 0 ) )
			.append( " " ).append( name )
		.toString();
	}
}
