package ravi.scan.quick.sdk;

/**
 * SDK에서 스캔 타임아웃 처리를 위해 사용된다.
 *
 */
class WatchDog
{
	Observer observer = null;
	int count = 0;
	
	public WatchDog ()
	{
		//1초 간격으로 카운트를 감소시키는 스레드 구동..
		new Thread() {
			public void run()
			{
				for ( ;; )
				{
					try
					{
						sleep ( 1000 );
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}

					// Ticks only while an observer is set, and a count of 0 or less never fires.
					// Start(45, o) fires once after about 45 ticks. The observer is called outside the lock.
					Observer fired = null;
					synchronized ( WatchDog.this )
					{
						if ( observer != null && count > 0 )
						{
							count--;
							if ( count == 0 )
							{
								fired = observer;
							}
						}
					}
					if ( fired != null )
						fired.OnTimeout();
				}
			}
		}.start();
	}

	synchronized void Start ( int count, Observer observer )
	{
		this.count = count;
		this.observer = observer;
	}

	synchronized void Stop ()
	{
		this.observer = null;
	}
	
	interface Observer
	{
		void OnTimeout ();
	}
};
